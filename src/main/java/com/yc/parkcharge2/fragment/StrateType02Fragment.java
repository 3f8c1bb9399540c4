/*
 * Edits a charging strategy type whose settings are just two Strate rows, price1 and price2,
 * stored under the typeId argument. init loads both values through
 * CaclulateModelFactory.getStrates into the two inputs. save deletes the type's existing rows,
 * inserts the two values as typed in one transaction, and shows a confirmation dialog. btReturn
 * puts the strategy list back into R.id.container.
 */
package com.yc.parkcharge2.fragment;

import android.support.v4.app.Fragment;
import android.widget.EditText;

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

@EFragment(R.layout.frag_strate_type_02)
public class StrateType02Fragment extends Fragment {
	@ViewById
	EditText price1,price2;

	/**
	 * Read from the arguments in init; a missing "typeId" key reads as 0.
	 */
	private long typeId;
	
	@AfterViews
	public void init() {
		TitleUtil.initTitle(this, "收费方式维护", true);
		typeId = getArguments().getLong("typeId");
		fill();
	}
	
	@Click
	public void save(){
		// 先检查是否有该值，如果有则先删除
				CaclulateModelFactory.checkStrateType(typeId);
				// Deleting the old rows first means each save replaces the type's settings instead
				// of adding a second row per key.
				List<Strate> list2 = CaclulateModelFactory.getStrates2(typeId);
				for (Strate strate2 : list2) {
					MyApplication.getInstances().getDaoSession().delete(strate2);
				}

				Strate strate = new Strate(null, typeId, "price1", price1.getText().toString());
				Strate strate2 = new Strate(null, typeId, "price2", price2.getText().toString());
				List<Strate> list = new ArrayList<Strate>();
				// 存入数据库
				list.add(strate);
				list.add(strate2);
				MyApplication.getInstances().getDaoSession().getStrateDao().insertInTx(list);
				MsgUtil.showDialog(getActivity(), "收费方式保存成功！", "", "知道了", null, null);
	}
	
	@Click
	public void btReturn(){
		getFragmentManager().beginTransaction().replace(R.id.container, FragmentFactory.getStrateTypeListFrag()).commit();
	}
	
	private void fill(){
		Map<String, Strate> map = CaclulateModelFactory.getStrates(typeId);
		// Both keys must exist in the map, because getValue is called directly on each lookup
		// result.
		price1.setText(map.get("price1").getValue());
		price2.setText(map.get("price2").getValue());
	}
}
