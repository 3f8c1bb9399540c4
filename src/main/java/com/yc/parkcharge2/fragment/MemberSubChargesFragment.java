/*
 * A form that creates or edits a member and, when opened with charge arguments, deducts a fee from
 * the member's balance. When the arguments hold an "id", init loads that member, locks the car
 * number and balance, shows the delete button and adds a toolbar button that passes the same
 * arguments to the charges screen. save asks for confirmation, then copies the form into a Member
 * and inserts or updates it. subCharges checks the balance, updates it, logs a MemberChargeRec,
 * reports the fee through ChargeFragment.charges and reopens the form. The two date fields are
 * edited through date pickers whose result is written back by format.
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
import com.yc.parkcharge2.common.CommonToolBar;
import com.yc.parkcharge2.common.Constants;
import com.yc.parkcharge2.common.FragmentFactory;
import com.yc.parkcharge2.entity.Member;
import com.yc.parkcharge2.entity.MemberChargeRec;
import com.yc.parkcharge2.util.DateTimeUtil;
import com.yc.parkcharge2.util.FragmentManagerUtil;
import com.yc.parkcharge2.util.KeyboardUtil;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.TitleUtil;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_member_sub_charges)
public class MemberSubChargesFragment extends Fragment {

    @ViewById
    EditText carNo;
    @ViewById
    EditText name;
    @ViewById
    EditText phone;
    @ViewById
    EditText charges;
    @ViewById
    RadioGroup memType;
    @ViewById
    Button save;
    @ViewById
    TextView startTime;
    @ViewById
    TextView endTime;
    @ViewById
    LinearLayout time_long;
    @ViewById
    EditText spaceNo;
    @ViewById
    RadioGroup spaceType;
    @ViewById
    Button del;


    /**
     * Holds the code of the checked member type. The default "0" is the memType1 button.
     */
    String memType_ = "0";
    /**
     * Holds the index, "0" to "2", of the checked space-type button; it is saved as the space
     * type.
     */
    String spaceType_ = "0";
    /**
     * Set while the plate keyboard dialog is open, so repeated touches on the car number field do
     * not open another one. Only the dialog's OK callback clears it.
     */
    boolean touchFlag = false;
    /** The member this form added, so that saving it again updates it. */
    Member added = null;

    @AfterViews
    public void init() {

        TitleUtil.initTitle(this, "增加会员", true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String id = bundle.getString("id");
            // Long.parseLong requires the "id" argument to hold a number.
            Member rec = MyApplication.getInstances().getDaoSession().load(Member.class, Long.parseLong(id));
            carNo.setText(rec.getCarNo());
            name.setText(rec.getName());
            phone.setText(rec.getPhone());
            charges.setText("" + rec.getCharges());
            spaceNo.setText("" + rec.getSpaceNo());
            carNo.setEnabled(false);
            charges.setEnabled(false);
            // An existing member is topped up on its own screen.
            TitleUtil.initTitle(this, "增加会员", true, "充值", new CommonToolBar.CallBack() {
                @Override
                protected void callBack() {
                    Fragment fragment = FragmentFactory.getMemberChargesFrag();
                    fragment.setArguments(bundle);
                    FragmentManagerUtil.loadFragment(MemberSubChargesFragment.this, fragment);
                }
            });

            del.setVisibility(Button.VISIBLE);
            Date startTime = rec.getStartTime();
            Date endTime = rec.getEndTime();
            if (startTime != null)
                this.startTime.setText(DateTimeUtil.formatDate(startTime));
            if (endTime != null)
                this.endTime.setText(DateTimeUtil.formatDate(endTime));
            memType_ = rec.getType();
            ((RadioButton) memType.getChildAt(Integer.parseInt(memType_))).setChecked(true);
            spaceType_ = rec.getSpaceType();
            ((RadioButton) spaceType.getChildAt(Integer.parseInt(spaceType_))).setChecked(true);
        }

        // Checking memType0 stores "1" and checking memType1 stores "0"; the layout puts memType1
        // first, so loading, which checks the child at the stored index, checks the same button.
        memType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.memType0:
                        memType_ = "1";
                        time_long.setVisibility(LinearLayout.GONE);
                        break;
                    case R.id.memType1:
                        memType_ = "0";
                        time_long.setVisibility(LinearLayout.VISIBLE);

                        // The startTime referenced here is the TextView field.
                        if (startTime != null && "".equals(startTime)) {

                        }
                        break;
                }
            }
        });
        spaceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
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

        // Returning false lets the EditText still handle the touch as usual.
        carNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!touchFlag) {
                    touchFlag = true;
                    KeyboardUtil.showKeyboardDialog(getActivity(),
                            new KeyboardUtil.CallBack() {
                                @Override
                                public void OK(String carNo) {
                                    MemberSubChargesFragment.this.carNo.setText(carNo);
                                    touchFlag = false;
                                }
                            });
                }
                return false;
            }
        });

        // A new member's form opens with today as the start date and today plus 30 days as the
        // end date; dates loaded from the record are kept.
        String start = startTime.getText().toString();
        String end = endTime.getText().toString();
        String currentTime = DateTimeUtil.formatDate(new Date());
        long time = new Date().getTime();
        // The 30L keeps the product in long arithmetic: 30 × 24 × 3600 × 1000 = 2,592,000,000,
        // which is more than the int maximum of 2,147,483,647.
        time += 30L * 24 * 3600 * 1000;
        String endTime = DateTimeUtil.formatDate(new Date(time));
        if ("".equals(start))
            startTime.setText(currentTime);
        if ("".equals(end))
            this.endTime.setText(endTime);
    }

    @Click
    public void save() {
        final String carNo_ = carNo.getText().toString().trim();
        final String name_ = name.getText().toString().trim();
        final String phone_ = phone.getText().toString();
        final String spaceNo_ = spaceNo.getText().toString();
        // The car number is the only required field; the other fields may be blank.
        if ("".equals(carNo_)) {
            Toast.makeText(getActivity(), "车牌号不能为空!", Toast.LENGTH_LONG).show();
            return;
        }

        final Activity activity = getActivity();
        final MemberSubChargesFragment fragment = this;

        MsgUtil.showDialog(activity, "确认保存会员信息?", null, new KeyboardUtil.CallBack() {
            @Override
            public void OK() {
                String type = memType_;
                final Bundle bundle = fragment.getArguments();
                Member rec = null;
                // When opened with arguments, the record is reloaded by id on each confirmation,
                // so it always takes the update path.
                if (bundle != null) {
                    String id = getArguments().getString("id");
                    rec = MyApplication.getInstances().getDaoSession().load(Member.class, Long.parseLong(id));
                } else {
                    // Without arguments, a second save reuses the member inserted by the first
                    // save instead of creating another.
                    rec = added != null ? added : new Member();
                }

                String charges = fragment.charges.getText().toString();
                // A blank balance is stored as 0. Any other text goes to Double.parseDouble, which
                // throws NumberFormatException for non-numeric input.
                if ("".equals(charges.trim())) {
                    charges = "0";
                }
                rec.setCharges(Double.parseDouble(charges));

                rec.setCarNo(carNo_);
                rec.setName(name_);
                rec.setPhone(phone_);
                rec.setType(type);
                rec.setSpaceNo(spaceNo_);
                rec.setSpaceType(spaceType_);
                String startTime = fragment.startTime.getText().toString();
                String endTime = fragment.endTime.getText().toString();

                // A blank date field leaves the record's existing date unchanged.
                if (startTime != null && !"".equals(startTime))
                    rec.setStartTime(DateTimeUtil.parseDate(startTime));
                if (endTime != null && !"".equals(endTime))
                    rec.setEndTime(DateTimeUtil.parseDate(endTime));

                // Each save marks the record as not yet uploaded. A stored record (loaded from the
                // arguments, or added by an earlier save) is updated, otherwise a new one is inserted.
                rec.setSign(Constants.UNUPLOAD_SING);
                if (rec.getId() != null) {
                    MyApplication.getInstances().getDaoSession().update(rec);
                } else {
                    MyApplication.getInstances().getDaoSession().insert(rec);
                    added = rec;
                }

                // Confirms the save with a one-button dialog.
                MsgUtil.showDialog(activity, "会员信息保存成功", "", "知道了", null, null);
            }
        });

    }


    @Click
    public void subCharges() {
        final Bundle bundle = getArguments();
        // Does nothing unless the fragment was opened with arguments. The fee, car number and park
        // id come from the list screen, not from the form fields.
        if (bundle != null) {
            String carNo = bundle.getString("carNo");
            double payFee = bundle.getDouble("charges");
            String parkId = bundle.getString("parkId");

            String id = bundle.getString("id");

            Member member = MyApplication.getInstances().getDaoSession().load(Member.class, Long.parseLong(id));
            // The fee may use the whole balance but not more. For example, a balance of 50 with a
            // fee of 80 shows a toast and changes nothing.
            if (member.getCharges() < payFee) {
                Toast.makeText(this.getActivity(), "剩余金额不足！", Toast.LENGTH_LONG).show();
                return;
            }
            // For example, a balance of 100 and a fee of 30 leave 70. The member is marked for
            // upload again.
            member.setCharges(member.getCharges() - payFee);
            member.setSign(Constants.UNUPLOAD_SING);
            MyApplication.getInstances().getDaoSession().update(member);

            // The deduction is logged as its own record, linked to the member through pid.
            MemberChargeRec rec = new MemberChargeRec();
            rec.setPid(member.getId());
            rec.setSign(Constants.UNUPLOAD_SING);
            rec.setCharges(payFee);
            rec.setCreateTime(new Date());

            MyApplication.getInstances().getDaoSession().insert(rec);

            ChargeFragment.charges(parkId, carNo, payFee);

            // The new form gets only the id, not the charge keys, so it reloads the reduced
            // balance.
            Fragment fragment = FragmentFactory.getMemberFrag();
            Bundle bundle_ = new Bundle();
            bundle_.putString("id", id);
            fragment.setArguments(bundle_);

            // Swaps R.id.container directly, without adding a back-stack entry.
            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

            Toast.makeText(this.getActivity(), "扣费成功", Toast.LENGTH_LONG).show();
        }
    }

    @Click(R.id.startTime)
    public void showStDialog() {
        String startTime = this.startTime.getText().toString();
        Calendar calendar = Calendar.getInstance();
        // Opens the picker on the date currently shown. This relies on the field holding text that
        // DateTimeUtil.parseDate can read.
        calendar.setTime(DateTimeUtil.parseDate(startTime));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(MemberSubChargesFragment.this.getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months run from 0, so 1 is added before formatting.
                MemberSubChargesFragment.this.startTime.setText(format(year, month + 1, dayOfMonth));
            }
        }, year, month, day).show();
    }

    @Click(R.id.endTime)
    public void showEdDialog() {
        String endTime = this.endTime.getText().toString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateTimeUtil.parseDate(endTime));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(MemberSubChargesFragment.this.getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The same month shift as for the start date.
                MemberSubChargesFragment.this.endTime.setText(format(year, month + 1, dayOfMonth));
            }
        }, year, month, day).show();

    }

    /**
     * Builds year-month-day text with month and day padded to two digits. For example, month 3 and
     * day 7 give "-03-07", while month 11 and day 25 give "-11-25".
     */
    private String format(int year, int month, int dayOfMonth) {
        String res = "" + year;
        if (month < 10)
            res += "-0" + month;
        else
            res += "-" + month;
        if (dayOfMonth < 10)
            res += "-0" + dayOfMonth;
        else
            res += "-" + dayOfMonth;
        return res;
    }

}
