/*
 * Lists parking spaces and filters them by code while the user types into the name field.
 * bindListView queries the spaces and maps each one to a row with its code, description and a free
 * or occupied label. It also attaches item clicks that open the fragment from
 * FragmentFactory.getSpaceFrag with the row's id. The toolbar's 新增 action opens that fragment with
 * no arguments.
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

@EFragment(R.layout.frag_member_list)
public class SpaceListFragment extends Fragment {

    /**
     * The list widget id is listviewEmployees because the layout frag_member_list is shared with
     * another screen.
     */
    @ViewById(R.id.listviewEmployees)
    ListView spaces;
    @ViewById
    EditText name;

    @AfterViews
    public void init() {
        TitleUtil.initTitle(this, "车位维护", true, "新增", new CommonToolBar.CallBack() {

            @Override
            protected void callBack() {
                SpaceListFragment.this.addSpace();
            }
        });

        bindListView();
    }

    public void bindListView() {
        List<Space> recs;
        // With empty text the query uses like "%", which matches every non-null code. Otherwise
        // "A" becomes "%A%", which matches codes such as "A01" and "BA2". Both branches sort by
        // code in descending order.
        String name = this.name.getText().toString();
        if (name != null && !"".equals(name)) {
            QueryBuilder qb=MyApplication.getInstances().getDaoSession().getSpaceDao().queryBuilder();
            qb.where(SpaceDao.Properties.Code.like("%" + name+ "%"));
            recs=qb.orderDesc(SpaceDao.Properties.Code).list();
        } else {
            recs = MyApplication.getInstances().getDaoSession().getSpaceDao().queryBuilder().where(SpaceDao.Properties.Code.like("%")).orderDesc(SpaceDao.Properties.Code).list();
        }
        List<Map<String, String>> recList = new ArrayList<Map<String, String>>();
        for (Space rec : recs) {
            Map<String, String> map = new HashMap<String, String>();
            // getId() is dereferenced here, so every listed Space needs a stored id.
            map.put("id", rec.getId().toString());
            map.put("code", rec.getCode());
            map.put("desc", rec.getDesc());
            // Only status "0" reads as 空闲; "1" or any other value, including null, shows 占用.
            map.put("status", "0".equals(rec.getStatus()) ? "空闲" : "占用");
            recList.add(map);
        }
        SimpleAdapter adapter = new MyDataAdapter(this.getActivity(),
                recList,
                R.layout.space_list_item,
                new String[]{"code", "desc", "status"},
                new int[]{R.id.rec_space_code, R.id.rec_space_desc, R.id.rec_space_status});
        // A new adapter and click listener replace the old ones on every rebind, including each
        // text change.
        spaces.setAdapter(adapter);
        final SpaceListFragment listFragment=this;
        spaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = (ListView) parent;
                // Each item is one of the maps built above, so "id" holds the space id as a
                // string.
                Map<String, String> rec = (Map<String, String>) lv.getItemAtPosition(position);
                Fragment fragment = FragmentFactory.getSpaceFrag();
                Bundle bundle = new Bundle();
                bundle.putString("id", rec.get("id"));
                fragment.setArguments(bundle);
                FragmentManagerUtil.loadFragment(listFragment,fragment);
            }
        });
    }

    public void addSpace() {
        Fragment fragment = FragmentFactory.getSpaceFrag();
        FragmentManagerUtil.loadFragment(this,fragment);
    }

    /**
     * This runs after every edit to the name field and queries the database again each time.
     */
    @AfterTextChange(R.id.name)
    public void textChanage() {
        bindListView();
    }
}
