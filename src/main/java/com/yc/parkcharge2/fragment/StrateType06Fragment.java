/*
 * Edits a charging strategy type stored as nine Strate rows keyed by the typeId argument: four
 * time_long/sum pairs plus a single price. init reads the map from
 * CaclulateModelFactory.getStrates into the inputs. save deletes the type's existing rows and then
 * inserts nine rows built from the current input text in one transaction. The keys written in save
 * and the keys read in fill_price_along_ext must stay identical, or a saved value will not
 * reappear.
 */
package com.yc.parkcharge2.fragment;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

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
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_strate_type_06)
public class StrateType06Fragment extends Fragment {

	/**
	 * Label showing the stored time_long2 value; it is set in fill_price_along_ext.
	 */
	@ViewById
	TextView time_long2_txt;
	@ViewById
	EditText time_long1,time_long2,time_long3,time_long4,sum1, sum2,sum3,sum4, price;

	private int id;
	/**
	 * Type whose rows are read, deleted and inserted; it is taken from the arguments in init and
	 * reads as 0 when the key is absent.
	 */
	private long typeId;
	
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

		// Removing the old rows first keeps one row per key after the save instead of adding a
		// second copy of each.
		List<Strate> list2 = CaclulateModelFactory.getStrates2(typeId);
		for (Strate strate2 : list2) {
			MyApplication.getInstances().getDaoSession().delete(strate2);
		}

		// Every value is saved as raw text, empty strings included; the order in which rows are
		// added to the list only sets insertion order.
		Strate strate2 = new Strate(null, typeId, "time_long1", time_long1.getText().toString());
		Strate strate3 = new Strate(null, typeId, "sum1", sum1.getText().toString());
		Strate strate4 = new Strate(null, typeId, "time_long2", time_long2.getText().toString());
		Strate strate5 = new Strate(null, typeId, "sum2", sum2.getText().toString());
		Strate strate6 = new Strate(null, typeId, "time_long3", time_long3.getText().toString());
		Strate strate7 = new Strate(null, typeId, "sum3", sum3.getText().toString());
		Strate strate8 = new Strate(null, typeId, "time_long4", time_long4.getText().toString());
		Strate strate9 = new Strate(null, typeId, "sum4", sum4.getText().toString());
		Strate strate1 = new Strate(null, typeId, "price", price.getText().toString());

		List<Strate> list = new ArrayList<Strate>();
		// 存入数据库
		list.add(strate2);
		list.add(strate3);
		list.add(strate4);
		list.add(strate5);
		list.add(strate6);
		list.add(strate7);
		list.add(strate8);
		list.add(strate9);
		list.add(strate1);
		// All nine rows are inserted in one transaction, and then the confirmation dialog is
		// shown.
		MyApplication.getInstances().getDaoSession().getStrateDao().insertInTx(list);
		MsgUtil.showDialog(getActivity(), "收费方式保存成功！", "", "知道了", null, null);
	}

	@Click
	public void btReturn(){
		getFragmentManager().beginTransaction().replace(R.id.container, FragmentFactory.getStrateTypeListFrag()).commit();
	}
	
	private void fill_price_along_ext(){
		Map<String, Strate> map = CaclulateModelFactory.getStrates(typeId);
		// Every key must be present, since getValue is called directly on each map lookup.
		time_long1.setText(map.get("time_long1").getValue());
		sum1.setText(map.get("sum1").getValue());
		time_long2.setText(map.get("time_long2").getValue());
		sum2.setText(map.get("sum2").getValue());
		time_long3.setText(map.get("time_long3").getValue());
		sum3.setText(map.get("sum3").getValue());
		time_long4.setText(map.get("time_long4").getValue());
		sum4.setText(map.get("sum4").getValue());
		price.setText(map.get("price").getValue());
		
		// Filled from the same stored time_long2 value as its input, so on load the label and the
		// input agree.
		time_long2_txt.setText(map.get("time_long2").getValue());
		
	}

	/**
	 * Pads values under 10 with a zero: 3 becomes "03", and 12 stays "12".
	 */
	private String format(int old) {
		return old < 10 ? "0" + old : "" + old;
	}
	
}
