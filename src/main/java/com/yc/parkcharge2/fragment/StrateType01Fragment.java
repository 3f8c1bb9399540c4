/*
 * Edits one charging strategy, identified by the typeId argument, whose settings are stored as
 * key/value Strate rows: free_long, time_long1, price1, price2, ratio and two start/end time
 * pairs. init reads the rows through CaclulateModelFactory.getStrates and copies each value into
 * its widget. save deletes the type's old rows and inserts nine fresh ones built from the widgets'
 * current text. The four time labels open 24-hour time pickers, and two read-only labels echo
 * whatever is typed into time_long1 and ratio.
 */
package com.yc.parkcharge2.fragment;

import android.app.TimePickerDialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.calculate.CaclulateModelFactory;
import com.yc.parkcharge2.common.FragmentFactory;
import com.yc.parkcharge2.entity.Strate;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.TitleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_strate_type_01)
public class StrateType01Fragment extends Fragment {

	/**
	 * Views bound by id once the layout exists; the four time labels must hold an hour and a
	 * minute split by a colon, because the pickers parse that text and write it back in the same
	 * form.
	 */
	@ViewById
	TextView startTime,endTime,startTime2,endTime2,first_long_txt,ratio_txt;

	/**
	 * Inputs whose text is stored as typed, each under a key equal to its own field name.
	 */
	@ViewById
	EditText free_long,time_long1,ratio,price1,price2;


	private int id;
	/**
	 * Strategy type whose rows this screen edits; set in init and used as the owner key of every
	 * row read, deleted and inserted.
	 */
	private long typeId;
	
	/**
	 * Runs once the views are bound. typeId has to be read before fill_price_along_ext, which
	 * loads by it. The fragment needs an arguments Bundle, and a missing "typeId" key reads as 0.
	 */
	@AfterViews
	public void init() {
		TitleUtil.initTitle(this, "收费方式维护", true);
		typeId = getArguments().getLong("typeId");
		fill_price_along_ext();
	}


	@Click
	public void save(){
		// 先检查是否有该值，如果有则先删除
		CaclulateModelFactory.checkStrateType(typeId);

		// Removes the type's existing rows one at a time, so the inserts below replace the
		// settings; without this, each save would add a second row per key.
		List<Strate> list2 = CaclulateModelFactory.getStrates2(typeId);
		for (Strate strate2 : list2) {
			MyApplication.getInstances().getDaoSession().delete(strate2);
		}

		// Each row pairs typeId with a fixed key and the widget's current text, and these keys
		// must match the ones fill_price_along_ext looks up; the first time pair is stored as
		// startTime1/endTime1 although its widgets have no suffix.
		Strate strate = new Strate(null, typeId, "free_long", free_long.getText().toString());
		Strate strate7 = new Strate(null, typeId, "ratio", ratio.getText().toString());

		Strate strate2 = new Strate(null, typeId, "price1", price1.getText().toString());
		Strate strate3 = new Strate(null, typeId, "time_long1", time_long1.getText().toString());
		Strate strate4 = new Strate(null, typeId, "price2", price2.getText().toString());

		Strate strate5 = new Strate(null, typeId, "startTime1", startTime.getText().toString());
		Strate strate6 = new Strate(null, typeId, "endTime1", endTime.getText().toString());
		Strate strate8 = new Strate(null, typeId, "startTime2", startTime2.getText().toString());
		Strate strate9 = new Strate(null, typeId, "endTime2", endTime2.getText().toString());
		
		List<Strate> list = new ArrayList<Strate>();
		// 存入数据库
		list.add(strate);
		list.add(strate2);
		list.add(strate3);
		list.add(strate4);
		list.add(strate5);
		list.add(strate6);
		list.add(strate8);
		list.add(strate9);
		list.add(strate7);
		// insertInTx writes all nine rows in one transaction; the deletes above run separately,
		// before it.
		MyApplication.getInstances().getDaoSession().getStrateDao().insertInTx(list);
		MsgUtil.showDialog(getActivity(), "收费方式保存成功！", "", "知道了", null, null);
	}
	
	@Click
	public void btReturn(){
		// Puts the list fragment into R.id.container; no back-stack entry is added.
		getFragmentManager().beginTransaction().replace(R.id.container, FragmentFactory.getStrateTypeListFrag()).commit();
	}
	
	private void fill_price_along_ext(){
		// Every key read here must be present in the map, since getValue is called directly on
		// each lookup result. time_long1 and ratio also fill their echo labels, so those match on
		// first display.
		Map<String, Strate> map = CaclulateModelFactory.getStrates(typeId);
		startTime.setText(map.get("startTime1").getValue());
		endTime.setText(map.get("endTime1").getValue());
		free_long.setText(map.get("free_long").getValue());
		price1.setText(map.get("price1").getValue());
		price2.setText(map.get("price2").getValue());
		time_long1.setText(map.get("time_long1").getValue());
		first_long_txt.setText(map.get("time_long1").getValue());
		ratio.setText(map.get("ratio").getValue());
		ratio_txt.setText(map.get("ratio").getValue());

		startTime2.setText(map.get("startTime2").getValue());
		endTime2.setText(map.get("endTime2").getValue());
	}
	@Click({R.id.startTime,R.id.startTime2})
	public void showStDialog(final TextView textView) {
		// The label text is split on the colon: "08:30" gives hour 8 and minute 30, which preset
		// the dialog; the final true selects 24-hour mode.
		String time = textView.getText().toString();
		int startHour = Integer.parseInt(time.split(":")[0]);
		int startMinute = Integer.parseInt(time.split(":")[1]);
		TimePickerDialog mTimePickerDialog = new TimePickerDialog(
				getActivity(), new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Writes the chosen time back zero-padded (hour 9, minute 5 gives
						// "09:05"), keeping the colon form that the next parse expects.
						textView.setText(format(hourOfDay) + ":" + format(minute));
					}
				}, startHour, startMinute, true);
		mTimePickerDialog.show();
	}

	/**
	 * Same flow as showStDialog, serving the two end-time labels.
	 */
	@Click({R.id.endTime,R.id.endTime2})
	public void showEdDialog(final TextView textView) {
		String time = textView.getText().toString();
		int endHour = Integer.parseInt(time.split(":")[0]);
		int endMinute = Integer.parseInt(time.split(":")[1]);
		TimePickerDialog mTimePickerDialog = new TimePickerDialog(
				getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						textView.setText(format(hourOfDay) + ":" + format(minute));
					}
				}, endHour, endMinute, true);
		mTimePickerDialog.show();
	}


	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;

	/**
	 * Pads single-digit values with a leading zero: 7 gives "07", and 15 stays "15".
	 */
	private String format(int old) {
		return old < 10 ? "0" + old : "" + old;
	}
	
	/**
	 * Copies every edit of time_long1 into first_long_txt; the ratio handler below does the same
	 * for ratio_txt.
	 */
	@TextChange(R.id.time_long1)
	void onTextChangeOnTimeLong1(TextView view, CharSequence text) {
		first_long_txt.setText(text);
	}

	@TextChange(R.id.ratio)
	void onTextChangeOnRatio(TextView view, CharSequence text) {
		ratio_txt.setText(text);
	}
	
}
