/*
 * Lists stored members whose name contains the text typed in the name box, newest query on every
 * edit, and shows each row's car number through MyDataAdapter. Tapping a row opens the member form
 * with that member's id. If this fragment was opened with a car number, the car number, charges
 * and park id are passed on as well. The toolbar button opens an empty member form.
 */
package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.common.CommonToolBar;
import com.yc.parkcharge2.common.FragmentFactory;
import com.yc.parkcharge2.common.MyDataAdapter;
import com.yc.parkcharge2.entity.Member;
import com.yc.parkcharge2.gen.MemberDao;
import com.yc.parkcharge2.util.DateTimeUtil;
import com.yc.parkcharge2.util.FragmentManagerUtil;
import com.yc.parkcharge2.util.TitleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.greendao.query.QueryBuilder;

@EFragment(R.layout.frag_member_list)
public class MemberListFragment extends Fragment {

	@ViewById(R.id.listviewEmployees)
	ListView members;
	@ViewById
	EditText name;

    private String carNo;
    private String parkId;
    private double charges;

	/**
	 * Runs once the injected views exist, so the name box is readable before the first query.
	 */
	@AfterViews
	public void init() {

		TitleUtil.initTitle(this, "会员维护", true, "新增",
				new CommonToolBar.CallBack() {
					@Override
					protected void callBack() {
						empAdd();
					}
				});

		bindListView();
	}

	/**
	 * Re-queries the member table and rebuilds the adapter and click listener on each call.
	 */
	public void bindListView() {
		String name_ = name.getText().toString();
		List<Member> recs = null;
		// An empty filter uses like("%"), which matches every non-null name. Both branches order
		// by name descending.
		if (name_ == null || "".equals(name_)) {
			recs = MyApplication.getInstances().getDaoSession().getMemberDao()
					.queryBuilder()
					.where(MemberDao.Properties.Name.like("%"))
					.orderDesc(MemberDao.Properties.Name).list();
		} else {

			QueryBuilder qb = MyApplication.getInstances().getDaoSession()
					.getMemberDao().queryBuilder();
			// The typed text is wrapped in wildcards, so typing "an" matches any name containing
			// "an".
			qb.where(MemberDao.Properties.Name.like("%" + name_ + "%"));

			recs = qb.orderDesc(MemberDao.Properties.Name).list();
		}

		List<Map<String, String>> recList = new ArrayList<Map<String, String>>();

		// Each member becomes a string map keyed by field name; the row's map is what the click
		// listener gets back from getItemAtPosition.
		for (Member rec : recs) {
			Map<String, String> map = new HashMap<String, String>();

			map.put("id", rec.getId().toString());
			map.put("carNo", rec.getCarNo());
			map.put("name", rec.getName());
			map.put("phone", rec.getPhone());
			map.put("type", rec.getType());
			map.put("startTime",
					DateTimeUtil.formatDate(rec.getStartTime()));
			map.put("endTime",
					DateTimeUtil.formatDate(rec.getEndTime()));

			recList.add(map);
		}
		
		// Only the "carNo" key is bound, to R.id.rec_car_no; the other keys stay in the map for
		// the click handler.
		SimpleAdapter adapter = new MyDataAdapter(getActivity(),
				recList, R.layout.member_list_item,
				new String[] { "carNo" }, new int[] { R.id.rec_car_no });

		members.setAdapter(adapter);
		
		final MemberListFragment listFragment = this;
		
		members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ListView lv = (ListView) parent;
				@SuppressWarnings("unchecked")
				Map<String, String> rec = (Map<String, String>) lv
						.getItemAtPosition(position);

				Fragment fragment = FragmentFactory.getMemberFrag();
				Bundle bundle = new Bundle();
				bundle.putString("id", rec.get("id"));
				// The car number, charges and park id are forwarded only when this list was opened
				// for a charge. These are the keys MemberSubChargesFragment.subCharges reads.
				if (carNo != null && !"".equals(carNo)) {
					bundle.putString("carNo", carNo);
					bundle.putDouble("charges", charges);
					bundle.putString("parkId", parkId);
				}
				fragment.setArguments(bundle);
				FragmentManagerUtil.loadFragment(listFragment, fragment);
			}
		});
		
		// The fields are set after the listener is installed, but the listener reads them only
		// when a row is clicked, so they are in place by then.
		Bundle bundle = getArguments();
		if (bundle != null) {
			carNo = bundle.getString("carNo");
			charges = bundle.getDouble("charges");
			parkId = bundle.getString("parkId");
			
		}
		
	}

	public void empAdd() {
		Fragment fragment = FragmentFactory.getMemberFrag();
		FragmentManagerUtil.loadFragment(this, fragment);
	}

	/**
	 * Each change to the name box reruns the full query.
	 */
	@AfterTextChange(R.id.name)
	public void textChanage() {
		bindListView();
	}

}
