/*
 * Edit screen for one charge type that keeps three values, price, time_long1 and sum1, as separate
 * Strate rows keyed by name under the typeId passed in the arguments. init reads typeId and fills
 * the inputs from the stored rows. save replaces all rows for that type with the current text and
 * shows a confirmation, and btReturn swaps back to the type list.
 */
package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

@EFragment(R.layout.frag_strate_type_07)
public class StrateType07Fragment extends Fragment {
    private long typeId;
    private int id;
    @ViewById
    EditText time_long1, sum1, price;

    @AfterViews
    public void init() {
        TitleUtil.initTitle(this, "收费方式维护", true);
        Bundle bundle = getArguments();
        // StrateTypeListFragment puts typeId into the bundle when an item is clicked.
        typeId = bundle.getLong("typeId");
        fill_price_along_ext();
    }

    @Click
    public void save() {
        CaclulateModelFactory.checkStrateType(typeId);
        List<Strate> strates = CaclulateModelFactory.getStrates2(typeId);
        // Existing rows for the type are deleted one by one before the new set is inserted, so
        // each key ends up with a single row.
        for (Strate strate : strates) {
            MyApplication.getInstances().getDaoSession().delete(strate);
        }
        Strate price_ = new Strate(null, typeId, "price", price.getText().toString());
        Strate time_long1_ = new Strate(null, typeId, "time_long1", time_long1.getText().toString());
        Strate sum1_ = new Strate(null, typeId, "sum1", sum1.getText().toString());
        List<Strate> ss = new ArrayList<>();
        ss.add(price_);
        ss.add(time_long1_);
        ss.add(sum1_);
        // The three new rows go in through one insertInTx transaction, and their keys match those
        // read back in fill_price_along_ext.
        MyApplication.getInstances().getDaoSession().getStrateDao().insertInTx(ss);
        MsgUtil.showDialog(getActivity(), "收费方式保存成功！", "", "知道了", null, null);
    }

    @Click
    public void btReturn() {
        FragmentManager frag = getFragmentManager();
        // The list replaces this screen without addToBackStack, so Back does not return to it.
        frag.beginTransaction().replace(R.id.container, FragmentFactory.getStrateTypeListFrag()).commit();
    }

    private void fill_price_along_ext() {
        Map<String, Strate> map = CaclulateModelFactory.getStrates(typeId);
        price.setText(map.get("price").getValue());
        time_long1.setText(map.get("time_long1").getValue());
        sum1.setText(map.get("sum1").getValue());
    }


}
