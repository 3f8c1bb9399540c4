/*
 * Edit screen for a charge type with a free period, a start and end time, a first price and
 * duration, and an optional second price and duration that are shown only when ck_two is checked.
 * As on the other type screens, values are stored as Strate rows named by key under the typeId
 * from the arguments. init loads them into the views, and save deletes the old rows and inserts
 * the eight current ones. The two time labels open 24-hour pickers seeded from their own "HH:mm"
 * text and write the choice back in the same form.
 */
package com.yc.parkcharge2.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_strate_type_08)
public class StrateType08Fragment extends Fragment {
    private long typeId;
    private int id;


    @ViewById
    EditText free_long,time_long1,time_long2,price1,price2;
    @ViewById
    TextView startTime1,endTime1;
    @ViewById
    CheckBox ck_two;
    @ViewById
    LinearLayout layout_two;



    @AfterViews
    public void init() {
        TitleUtil.initTitle(this,"收费方式维护",true);
        Bundle bundle=getArguments();
        typeId=bundle.getLong("typeId");
        fill_price_along_ext();
    }

    @Click
    public void save(){
        CaclulateModelFactory.checkStrateType(typeId);
        List<Strate> strates = CaclulateModelFactory.getStrates2(typeId);
        for(Strate strate : strates) {
            MyApplication.getInstances().getDaoSession().delete(strate);
        }
        Strate free_long_=new Strate(null,typeId,"free_long",free_long.getText().toString());
        Strate startTime1_=new Strate(null,typeId,"startTime1",startTime1.getText().toString());
        Strate endTime1_=new Strate(null,typeId,"endTime1",endTime1.getText().toString());
        Strate price1_ = new Strate(null,typeId,"price1",price1.getText().toString());
        Strate time_long1_ = new Strate(null,typeId,"time_long1",time_long1.getText().toString());
        // The checkbox is stored as "1" when checked and "0" otherwise, through getCk_twoValue,
        // and is read back through setCk_twoValue.
        Strate ck_two_ = new Strate(null,typeId,"ck_two",getCk_twoValue());
        Strate price2_ = new Strate(null,typeId,"price2",price2.getText().toString());
        Strate time_long2_ = new Strate(null,typeId,"time_long2",time_long2.getText().toString());
        List<Strate> ss=new ArrayList<>();
        ss.add(free_long_);
        ss.add(startTime1_);
        ss.add(endTime1_);
        ss.add(price1_);
        ss.add(time_long1_);
        ss.add(ck_two_);
        ss.add(price2_);
        ss.add(time_long2_);
        // All eight rows are inserted in one transaction after the old ones for typeId are
        // removed, which keeps one row per key.
        MyApplication.getInstances().getDaoSession().getStrateDao().insertInTx(ss);
        MsgUtil.showDialog(getActivity(), "收费方式保存成功！","", "知道了", null, null);
    }

    @Click
    public void btReturn() {
        FragmentManager frag = getFragmentManager();
        frag.beginTransaction().replace(R.id.container, FragmentFactory.getStrateTypeListFrag()).commit();
    }

    private void fill_price_along_ext() {
        Map<String, Strate> map = CaclulateModelFactory.getStrates(typeId);
        free_long.setText(map.get("free_long").getValue());
        startTime1.setText(map.get("startTime1").getValue());
        endTime1.setText(map.get("endTime1").getValue());
        price1.setText(map.get("price1").getValue());
        time_long1.setText(map.get("time_long1").getValue());
        // The checkbox goes through setCk_twoValue so that the second-tier layout is shown when
        // the stored flag is "1".
        setCk_twoValue(map.get("ck_two").getValue());
        price2.setText(map.get("price2").getValue());
        time_long2.setText(map.get("time_long2").getValue());
    }
    private int startHour;
    private int startMinute;
    /**
     * 弹出开始时间选择框
     */
    @Click(R.id.startTime1)
    public void showStDialog(final TextView textView) {
        // The label text must be "HH:mm", and the parts before and after the colon seed the
        // picker; for example, "08:30" opens the picker at 8 and 30.
        String tt=textView.getText().toString();
        int startHour = Integer.parseInt(tt.split(":")[0]);
        int startMinute = Integer.parseInt(tt.split(":")[1]);
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, final int hour, final int minute) {
                // The chosen time is written back zero-padded, so hour 9 and minute 5 become
                // "09:05", and the next parse and the saved value keep the same form.
                textView.setText(format(hour) + ":" + format(minute));
            }
        }, startHour, startMinute, true).show();
    }
    private int endHour;
    private int endMinute;
    /**
     * 弹出结束时间选择框
     */
    @Click(R.id.endTime1)
    public void showEdDialog(final TextView textView) {
        String tt=textView.getText().toString();
        // Same parsing as showStDialog, applied to the end-time label.
        int endHour = Integer.parseInt(tt.split(":")[0]);
        int endMinute = Integer.parseInt(tt.split(":")[1]);
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, final int hour, final int minute) {
                textView.setText(format(hour) + ":" + format(minute));
            }
        }, endHour, endMinute, true).show();
    }
    @CheckedChange(R.id.ck_two)
    public void checkedChangeOnCkTwo(CompoundButton ckTwo, boolean isChecked) {
        // Visibility changes only when it differs from the target state: checked shows layout_two,
        // and unchecked hides it with GONE.
        if (true == isChecked) {
            if (layout_two.getVisibility() == View.GONE) {
                layout_two.setVisibility(View.VISIBLE);
            }
        } else {
            if (layout_two.getVisibility() == View.VISIBLE) {
                layout_two.setVisibility(View.GONE);
            }
        }
    }
    public String getCk_twoValue(){
        // Encodes the checkbox as the stored string flag.
        return ck_two.isChecked()?"1":"0";
    }
    public void setCk_twoValue(String value){
        // Any value other than "1", including null, leaves the box unchecked. This branch does not
        // touch layout_two itself, but once the subclass has attached the checked-change listener,
        // a change of state also runs checkedChangeOnCkTwo.
        if("1".equals(value)){
            ck_two.setChecked(true);
            layout_two.setVisibility(View.VISIBLE);
        }else{
            ck_two.setChecked(false);
        }
    }
    private String format(int num) {
        // Pads single digits with a leading zero, so 7 becomes "07" and 12 stays "12".
        return num < 10 ? "0" + num : "" + num;
    }
}
