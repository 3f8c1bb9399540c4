/*
 * Creates or edits one parking space record. With an "id" argument the space is loaded, its code
 * is shown read-only and the delete action works; without arguments save inserts a new Space with
 * status "0". save rejects an empty code, and outside edit mode it also rejects a code that
 * another Space already has. Both save and delete ask for confirmation through MsgUtil before
 * changing the DAO session.
 */
package com.yc.parkcharge2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.entity.Space;
import com.yc.parkcharge2.gen.SpaceDao;
import com.yc.parkcharge2.util.FragmentManagerUtil;
import com.yc.parkcharge2.util.KeyboardUtil;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.TitleUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.greendao.query.QueryBuilder;

@EFragment(R.layout.frag_space)
public class SpaceFragment extends Fragment {

    @ViewById
    Button del;

    @ViewById
    EditText space_code, space_desc;
    /**
     * This holds the id string from the arguments and is null in create mode; save uses it to skip
     * the duplicate-code check.
     */
    String id = null;

    @AfterViews
    public void init() {
        TitleUtil.initTitle(this, "保存停车位", true);
        // Any arguments bundle is treated as edit mode, so it has to contain a numeric "id" for
        // Long.parseLong and load to work.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String id = bundle.getString("id");
            this.id = id;
            Space rec = MyApplication.getInstances().getDaoSession().load(Space.class, Long.parseLong(id));
            space_code.setText(rec.getCode());
            space_desc.setText(rec.getDesc());
            // Disabling the field, removing its focus and dropping its key listener together keep
            // the code from being changed in edit mode.
            space_code.setEnabled(false);
            space_code.setFocusable(false);
            space_code.setKeyListener(null);
        }
    }

    @Click
    public void save() {
        final String spaceCode = space_code.getText().toString().trim();
        final String spaceDesc = space_desc.getText().toString().trim();
        if (!"".equals(spaceCode)) {
            // This is an exact match on the trimmed code, so entering "A01" finds an existing
            // "A01".
            QueryBuilder qb=MyApplication.getInstances().getDaoSession().getSpaceDao().queryBuilder();
            qb.where(SpaceDao.Properties.Code.eq(spaceCode));
            List<Space> recs=qb.list();

            // Saving goes ahead in edit mode, where the code is locked, or when the code is unused.
            if (id!=null||recs == null || recs.size() == 0) {
                final Activity activity=getActivity();
                final SpaceFragment fragment=this;
                MsgUtil.showDialog(getActivity(), "确认保存停车位信息?", null, new KeyboardUtil.CallBack() {
                    @Override
                    public void OK() {
                        Bundle bundle = fragment.getArguments();
                        Space rec;
                        // Here edit versus create is decided by the arguments bundle, while the
                        // duplicate check used the id field; both come from the same arguments.
                        if (bundle != null) {
                            rec = MyApplication.getInstances().getDaoSession().load(Space.class, Long.parseLong(SpaceFragment.this.id));
                        } else {
                            rec = new Space();
                            rec.setStatus("0");//默认空闲
                        }
                        // In edit mode this writes back the same locked code, so only the
                        // description actually changes.
                        rec.setCode(spaceCode);
                        rec.setDesc(spaceDesc);
                        if (bundle != null) {
                            MyApplication.getInstances().getDaoSession().update(rec);
                        } else {
                            MyApplication.getInstances().getDaoSession().insert(rec);
                        }
                        // The screen stays open after saving, and a second confirmed save in
                        // create mode would insert another row only if the code check above passes
                        // again.
                        MsgUtil.showDialog(activity, "停车位保存成功", "","知道了",null,null);
                    }
                });
            }else{
                MsgUtil.showDialog(getActivity(), "停车位编号重复！", null, new KeyboardUtil.CallBack() {
                    @Override
                    public void OK() {

                    }
                });
            }
        } else {
            MsgUtil.showDialog(getActivity(), "停车位编号不能为空！", null, new KeyboardUtil.CallBack() {
                @Override
                public void OK() {

                }
            });
        }
    }

    @Click
    public void del() {
        // Delete only acts in edit mode; without arguments the click does nothing.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            final Activity activity = getActivity();
            MsgUtil.showDialog(activity, "确认删除车位信息?", null, new KeyboardUtil.CallBack() {
                @Override
                public void OK() {
                    // The id is read again from the arguments when the user confirms, rather than
                    // taken from the id field.
                    String id = SpaceFragment.this.getArguments().getString("id");
                    Space rec = MyApplication.getInstances().getDaoSession().load(Space.class, Long.parseLong(id));
                    MyApplication.getInstances().getDaoSession().delete(rec);
                    MsgUtil.showDialog(activity, "成功删除车位信息", "","知道了",null, new KeyboardUtil.CallBack() {
                        @Override
                        public void OK() {
                            // The fragment goes back only after the user acknowledges the success
                            // dialog.
                            FragmentManagerUtil.back();
                        }
                    });
                }
            });
        }
    }
}
