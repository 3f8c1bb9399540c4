/*
 * Lists parking spaces with status "0" from the local database in a filterable ListView and opens
 * the park fragment for a tapped space. Once views are bound, init sets the title and fills the
 * list. Each text change in the name field reruns bindListView, which queries again, builds a new
 * adapter and reattaches the click listener. A tapped row passes its space id and code to the park
 * fragment as arguments.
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
import com.yc.parkcharge2.entity.Space;
import com.yc.parkcharge2.gen.SpaceDao;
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
 * 车位列表
 */
@EFragment(R.layout.frag_member_list)
public class ParkBySpaceFragment extends android.support.v4.app.Fragment {

    /**
     * Bound to the listviewEmployees id of the frag_member_list layout, under a different field
     * name.
     */
    @ViewById(R.id.listviewEmployees)
    ListView spaces;
    @ViewById
    EditText name;

    @AfterViews
    public void init(){
        TitleUtil.initTitle(this, "车辆入场", false);
        bindListView();
    }

    /**
     * 加载车位列表
     */
    public void bindListView() {
        // 车位
        String _spaceCode = this.name.getText().toString();
        List<Space> recs;
        // Empty text lists every space with status "0"; otherwise the code must contain the text
        // anywhere, e.g. typing 12 matches A12 and 120. Both branches sort by code, descending.
        if(_spaceCode==null || "".equals(_spaceCode)) {
            recs = MyApplication.getInstances().getDaoSession().getSpaceDao().queryBuilder().where(SpaceDao.Properties.Status.eq("0")).orderDesc(SpaceDao.Properties.Code).list();
        }else{
            QueryBuilder qb = MyApplication.getInstances().getDaoSession().getSpaceDao().queryBuilder();
            qb.where(SpaceDao.Properties.Code.like("%"+_spaceCode+"%"),SpaceDao.Properties.Status.eq("0"));
            recs = qb.orderDesc(SpaceDao.Properties.Code).list();
        }

        List<Map<String, String>> recList = new ArrayList();
        Map<String,String> map;
        for(Space rec : recs) {
            map = new HashMap<>();
            // Each row is a map of strings; id is kept for the click handler though it is not one
            // of the displayed columns.
            map.put("id", rec.getId().toString());
            map.put("code", rec.getCode());
            map.put("desc", rec.getDesc());
            // Status "0" shows 空闲 and any other value 占用; both queries above select only status
            // "0".
            map.put("status", "0".equals(rec.getStatus())?"空闲":"占用");
            recList.add(map);
        }

        // The three keys map in order onto the three text views of space_list_item2.
        SimpleAdapter adapter = new MyDataAdapter(getActivity(),
                recList,
                R.layout.space_list_item2,
                new String[] { "code", "desc", "status" },
                new int[] { R.id.rec_space_code, R.id.rec_space_desc, R.id.rec_space_status}
        );

        // 装配绑定
        spaces.setAdapter(adapter);

        // Captured because this inside the listener refers to the anonymous class, while
        // loadFragment needs the fragment.
        final ParkBySpaceFragment fragment1 = this;

        // 单点事件
        spaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = (ListView) parent;
                @SuppressWarnings("unchecked")
                Map<String, String> rec = (Map<String, String>) lv.getItemAtPosition(position);
                Fragment parkFrag = FragmentFactory.getParkFrag();
                Bundle bd = new Bundle();
                bd.putString("spaceId", rec.get("id"));
                bd.putString("spaceCode", rec.get("code"));
                parkFrag.setArguments(bd);
                FragmentManagerUtil.loadFragment(fragment1, parkFrag);
            }
        });
    }

    /**
     * 添加车位
     */
    public void addSpace() {
        Fragment spaceFrag = FragmentFactory.getSpaceFrag();
        FragmentManagerUtil.loadFragment(this, spaceFrag);
    }

    @AfterTextChange(R.id.name)
    public void textChanage() {
        // Each change rebuilds the whole list, replacing both the adapter and the item listener.
        bindListView();
    }
}
