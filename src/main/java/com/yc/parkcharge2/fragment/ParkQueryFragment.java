/*
 * Lists parking records still in the INIT state from the local database, newest first, optionally
 * narrowed by a plate substring typed in the name field. bindListView runs from init and again
 * after every edit of that field, each time re-querying and replacing the adapter and item
 * listener. Tapping a row opens the charge fragment with that record's id.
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
import com.yc.parkcharge2.common.FragmentFactory;
import com.yc.parkcharge2.common.MyDataAdapter;
import com.yc.parkcharge2.entity.ParkRec;
import com.yc.parkcharge2.gen.ParkRecDao;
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

/**
 * 在场车辆：未收费的停车记录，可按车牌搜索，点击进入收费
 */
@EFragment(R.layout.frag_member_list)
public class ParkQueryFragment extends Fragment {

    @ViewById(R.id.listviewEmployees)
    ListView members;
    @ViewById
    EditText name;

    @AfterViews
    public void init() {
        TitleUtil.initTitle(this, "在场车辆", false);
        bindListView();
    }

    public void bindListView() {
        String carNo_ = name.getText().toString();
        QueryBuilder<ParkRec> qb = MyApplication.getInstances().getDaoSession().getParkRecDao().queryBuilder()
                .where(ParkRecDao.Properties.State.eq(ParkRec.STATE.INIT.getValue()));
        // An empty filter adds no LIKE clause, so records with a null plate still appear; typing
        // "A1" adds LIKE "%A1%", which matches "XA123".
        if (!"".equals(carNo_)) {
            qb.where(ParkRecDao.Properties.CarNo.like("%" + carNo_ + "%"));
        }
        List<ParkRec> recs = qb.orderDesc(ParkRecDao.Properties.CreateTime).list();

        List<Map<String, String>> recList = new ArrayList<Map<String, String>>();
        for (ParkRec rec : recs) {
            Map<String, String> map = new HashMap<String, String>();
            // The id is kept in each row map only to be passed on; just carNo and startTime are
            // mapped onto the row views.
            map.put("id", rec.getId().toString());
            map.put("carNo", rec.getCarNo());
            map.put("startTime", DateTimeUtil.formatDateTime(rec.getCreateTime()));
            recList.add(map);
        }

        SimpleAdapter adapter = new MyDataAdapter(getActivity(),
                recList, R.layout.park_list_item,
                new String[] { "carNo", "startTime" }, new int[] { R.id.rec_car_no, R.id.rec_start_time });
        members.setAdapter(adapter);

        // Captured because inside the anonymous listener this refers to the listener, while
        // loadFragment needs the fragment.
        final ParkQueryFragment listFragment = this;
        members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = (ListView) parent;
                // getItemAtPosition returns the same map built in recList, so the id read here is
                // the tapped row's record id as a string.
                @SuppressWarnings("unchecked")
                Map<String, String> rec = (Map<String, String>) lv.getItemAtPosition(position);
                Fragment fragment = FragmentFactory.getChargeFrag();
                Bundle bundle = new Bundle();
                bundle.putString("id", rec.get("id"));
                fragment.setArguments(bundle);
                FragmentManagerUtil.loadFragment(listFragment, fragment);
            }
        });
    }

    /**
     * Fires after every change to the field, including each typed or deleted character, so every
     * keystroke reruns the database query.
     */
    @AfterTextChange(R.id.name)
    public void textChange() {
        bindListView();
    }
}
