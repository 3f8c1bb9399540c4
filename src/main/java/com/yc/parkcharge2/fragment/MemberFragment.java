/*
 * Form for adding or editing a member, chosen by whether an "id" argument is present. init fills
 * the form from the loaded Member and locks car number and balance, then wires the radio groups,
 * the car-number keyboard dialog and default dates. memType_, spaceType_ and the date labels hold
 * the current choices until save. After a confirmation dialog, save copies them into the loaded or
 * a new Member and updates or inserts it. del, only for an existing member, confirms, deletes the
 * record and goes back.
 */
package com.yc.parkcharge2.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.common.Constants;
import com.yc.parkcharge2.entity.Member;
import com.yc.parkcharge2.util.DateTimeUtil;
import com.yc.parkcharge2.util.FragmentManagerUtil;
import com.yc.parkcharge2.util.KeyboardUtil;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.TitleUtil;
import com.yc.parkcharge2.util.UUIDGenerator;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_member)
public class MemberFragment extends android.support.v4.app.Fragment {

	@ViewById
	EditText carNo;
	@ViewById
	EditText phone;
	@ViewById
	EditText charges;
	@ViewById
	EditText spaceNo;
	@ViewById
	RadioGroup memType;
	@ViewById
	RadioGroup spaceType;
	@ViewById
	LinearLayout time_long;
	@ViewById
	TextView startTime;
	@ViewById
	TextView endTime;
	@ViewById
	Button del;
	@ViewById
	Button save;

	/**
	 * Selected radio index as a string, "0" to "2". Set from the record in init or by the
	 * listeners, and written to the Member on save; a new member starts at "0".
	 */
	String memType_ = "0";
	String spaceType_ = "0";

	/**
	 * Blocks repeated touch events from opening more than one keyboard dialog. Only the dialog's
	 * OK callback clears it.
	 */
	boolean touchFlag = false;

	@AfterViews
	public void init() {
		TitleUtil.initTitle(this, "增加会员", true);
		Bundle b = getArguments();
		if (b != null) {
			String id = b.getString("id");
			Member rec = MyApplication.getInstances().getDaoSession()
					.load(Member.class, Long.parseLong(id));
			carNo.setText("" + rec.getCarNo());
			phone.setText("" + rec.getPhone());
			charges.setText("" + rec.getCharges());
			spaceNo.setText("" + rec.getSpaceNo());
			// For an existing member the car number and balance are read-only here. Balance
			// top-ups go through MemberChargesFragment.
			carNo.setEnabled(false);
			charges.setEnabled(false);
			Date startTime_ = rec.getStartTime();
			Date endTime_ = rec.getEndTime();
			if (startTime_ != null) {
				startTime.setText(DateTimeUtil.formatDate(startTime_));
			}
			if (endTime_ != null) {
				endTime.setText(DateTimeUtil.formatDate(endTime_));
			}
			// The stored string is used as a child index, so "1" checks the group's second button.
			// spaceType can be null and is checked before parsing; memType is not.
			memType_ = rec.getType();
			((RadioButton) memType.getChildAt(Integer.parseInt(memType_)))
					.setChecked(true);
			spaceType_ = rec.getSpaceType();
			if (spaceType_ != null) {
				((RadioButton) spaceType.getChildAt(Integer.parseInt(spaceType_)))
					.setChecked(true);
			}
		}

		// Registered after the record's buttons are checked, so that pre-check does not run these
		// listeners.
		memType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.memType1:
					memType_ = "0";
					break;
				case R.id.memType0:
					memType_ = "1";
					break;
				}
			}
		});

		spaceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.spaceType0:
					spaceType_ = "0";
					break;
				case R.id.spaceType1:
					spaceType_ = "1";
					break;
				case R.id.spaceType2:
					spaceType_ = "2";
					break;
				}
			}
		});

		// Returning false lets the EditText still handle the touch itself.
		carNo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!touchFlag) {
					touchFlag = true;
					KeyboardUtil.showKeyboardDialog(getActivity(),
							new KeyboardUtil.CallBack() {
								@Override
								public void OK(String carNo_) {
									carNo.setText(carNo_);
									touchFlag = false;
								}
							});
				}
				return false;
			}
		});

		String st_ = startTime.getText().toString();
		String ed_ = endTime.getText().toString();
		String startTime_ = DateTimeUtil.formatDate(new Date());
		// default period: 30 days from today
		String endTime_ = DateTimeUtil.formatDate(new Date(new Date().getTime() + 2592000000L));
		// The defaults fill only empty fields, so dates loaded from the record are kept.
		if ("".equals(st_)) {
			startTime.setText(startTime_);
		}
		if ("".equals(ed_)) {
			endTime.setText(endTime_);
		}
	}

	@Click
	public void save() {
		// Only the car number is trimmed; phone and space number are stored as typed.
		final String carNo_ = carNo.getText().toString().trim();
		final String phone_ = phone.getText().toString();
		final String spaceNo_ = spaceNo.getText().toString();
		if ("".equals(carNo_)) {
			Toast.makeText(getActivity(), "车牌号不能为空!", Toast.LENGTH_LONG).show();
		} else {

			final Activity activity = getActivity();

			final MemberFragment fragment = MemberFragment.this;

			// All writes happen inside the confirm callback, so nothing is saved unless the user
			// confirms.
			MsgUtil.showDialog(activity, "确认保存会员信息?", null, new KeyboardUtil.CallBack() {
				@Override
				public void OK() {
					// memType_ is read when the user confirms, so a change made while the dialog
					// was pending is included.
					final String type = memType_;

					Bundle b = fragment.getArguments();

					Member rec;
					if (b != null) {
						String id = getArguments().getString("id");
						rec = MyApplication.getInstances().getDaoSession()
								.load(Member.class, Long.parseLong(id));
					} else {
						rec = new Member();
					}
					String temp_ = fragment.charges.getText().toString();
					// A blank balance field is stored as 0.
					if("".equals(temp_.trim())){
						temp_="0";
					}
					double charges_ = Double.parseDouble(temp_);
					rec.setCharges(charges_);
					
					rec.setCarNo(carNo_);
					rec.setPhone(phone_);
					rec.setType(type);
					rec.setSpaceNo(spaceNo_);
					rec.setSpaceType(spaceType_);
					final String st_ = startTime.getText().toString();
					final String ed_ = endTime.getText().toString();

					// toString never returns null, so in practice only the empty check applies. An
					// empty label leaves the Member's date unchanged.
					if (st_ != null && !"".equals(st_)) {
						rec.setStartTime(DateTimeUtil.parseDate(st_));
					}
					if (ed_ != null && !"".equals(ed_)) {
						rec.setEndTime(DateTimeUtil.parseDate(ed_));
					}
					rec.setSign(Constants.UNUPLOAD_SING);
					// Only new records get a fresh recId; updated records keep theirs.
					if (b != null) {
						MyApplication.getInstances().getDaoSession().update(rec);
					} else {
						rec.setRecId(UUIDGenerator.getUUID());
						MyApplication.getInstances().getDaoSession().insert(rec);
					}

					// After a save the form stays open, unlike a delete, which navigates back.
					MsgUtil.showDialog(activity, "会员信息保存成功", "", "知道了", null, null);
				}
			});

		}
	}

	@Click
	public void del() {
		Bundle b = getArguments();
		// On the add form there are no arguments, so del does nothing.
		if (b != null) {
			final Activity activity = getActivity();
			
			MsgUtil.showDialog(activity, "确认删除会员信息?", null, new KeyboardUtil.CallBack() {
				@Override
				public void OK() {
					String id = getArguments().getString("id");
					Member rec = MyApplication.getInstances().getDaoSession()
							.load(Member.class, Long.parseLong(id));
					 MyApplication.getInstances().getDaoSession()
							.delete(rec);  
					 
					 MsgUtil.showDialog(activity, "成功删除会员信息", "", "知道了",
							 null, new KeyboardUtil.CallBack() {
								 @Override
								 public void OK() {
									 FragmentManagerUtil.back();
								 }
							 });
				}
			});
		}
	}

	@Click(R.id.startTime)
	public void showStDialog() {
		String temp = startTime.getText().toString();
		Calendar c = Calendar.getInstance();
		// init always fills empty date labels, so the label holds a date to parse. Calendar.MONTH
		// is zero-based, as DatePickerDialog expects.
		c.setTime(DateTimeUtil.parseDate(temp));
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DATE);
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The picker reports months from 0, so 1 is added before formatting.
				startTime.setText(format(year, monthOfYear + 1, dayOfMonth));
			}
		}, year, monthOfYear, dayOfMonth).show();
	}

	@Click(R.id.endTime)
	public void showEdDialog() {
		String temp = endTime.getText().toString();
		Calendar c = Calendar.getInstance();
		c.setTime(DateTimeUtil.parseDate(temp));
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DATE);
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				endTime.setText(format(year, monthOfYear + 1, dayOfMonth));
			}
		}, year, monthOfYear, dayOfMonth).show();
	}

	/**
	 * Builds year-month-day with month and day padded to two digits. Month 3 becomes "-03" and day
	 * 11 stays "-11".
	 */
	private String format(int year, int monthOfYear, int dayOfMonth) {
		String res = year + "";
		if (monthOfYear < 10) {
			res += "-0" + monthOfYear;
		} else {
			res += "-" + monthOfYear;
		}
		if (dayOfMonth < 10) {
			res += "-0" + dayOfMonth;
		} else {
			res += "-" + dayOfMonth;
		}
		return res;
	}
}
