/*
 * Runs the departure screen for one parked car. init loads the parking record named by the "id"
 * argument and fills in the start time, prepayment and bay. It then either shows the fee stored on
 * an earlier evasion record (argument "exception" equal to "1") or computes the fee now and flags
 * the car's membership status. save asks the operator to confirm, then charges writes a charge
 * record, marks the parking record charged, frees the bay and closes any evasion record.
 * leaveWithException instead marks the record as an exception, frees the bay and stores an evasion
 * record; the totalCharges set by init is the fee that save, memberCharges and leaveWithException
 * pass on.
 */
package com.yc.parkcharge2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.PrintActivity;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.calculate.AbstractCalculateModel;
import com.yc.parkcharge2.calculate.CaclulateModelFactory;
import com.yc.parkcharge2.common.CommonToolBar;
import com.yc.parkcharge2.common.Constants;
import com.yc.parkcharge2.common.FragmentFactory;
import com.yc.parkcharge2.entity.ChargeRec;
import com.yc.parkcharge2.entity.ExpChargeRec;
import com.yc.parkcharge2.entity.Member;
import com.yc.parkcharge2.entity.ParkRec;
import com.yc.parkcharge2.entity.Space;
import com.yc.parkcharge2.gen.ExpChargeRecDao;
import com.yc.parkcharge2.gen.MemberDao;
import com.yc.parkcharge2.util.DateTimeUtil;
import com.yc.parkcharge2.util.KeyboardUtil;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.TitleUtil;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.greendao.query.QueryBuilder;

@EFragment(R.layout.frag_charge)
public class ChargeFragment extends Fragment {

    @ViewById
    TextView carNo, startTime, timeLong,parkCharges, start_end, subCharges, preCharges, spaceCode;

    @ViewById
    LinearLayout layout_start_end;

    /**
     * totalCharges mirrors the fee shown in parkCharges, set by init from the evasion record or by
     * computeCharge; it stays 0 when neither sets it.
     */
    private double totalCharges, totalHours;

    private String pageName = "ChargeFragment";

    @AfterViews
    public void init() {
        // Both values come from the arguments bundle; id must parse as a long, otherwise
        // Long.parseLong throws before anything is shown.
        String exception = getArguments().getString("exception");
        String id = getArguments().getString("id");
        // 根据id在数据库获取该停车记录
        ParkRec parkRec = MyApplication.getInstances().getDaoSession().load(ParkRec.class, Long.parseLong(id));
        // 要移出的车辆预付金额
        Date start = parkRec.getCreateTime();
        // Keeps characters 5 to 15 of the formatted creation time; a formatted string shorter than
        // 16 characters would make substring throw.
        startTime.setText(DateTimeUtil.formatDateTime(start).substring(5, 16));
        double dPreCharges = parkRec.getPreCharges();
        preCharges.setText(dPreCharges + "");
        spaceCode.setText(parkRec.getSpaceCode() == null ? "" : parkRec.getSpaceCode());
        final String carNo = parkRec.getCarNo();
        this.carNo.setText(carNo);

        // 异常离场
        if (exception != null && "1".equals(exception)) {
            TitleUtil.initTitle(this, "车辆离场", true);

            // 获取之前产生的逃费费用等信息 更新界面
            List<ExpChargeRec> expRecs = MyApplication.getInstances().getDaoSession().getExpChargeRecDao().queryBuilder().where(ExpChargeRecDao.Properties.ParkRecId.eq(parkRec.getRecId())).list();
            // Only the first evasion record for this parking record is used; with none, the fee
            // fields keep their layout text and totalCharges stays 0.
            if (expRecs != null && expRecs.size() > 0) {
                ExpChargeRec expRec = expRecs.get(0);
                totalCharges = expRec.getCharges();
                parkCharges.setText(expRec.getCharges() + "");
                // 要补交的费用
                subCharges.setText(expRec.getCharges() - dPreCharges + "");
                // Duration comes from the evasion record's own start and end, not from now;
                // integer division truncates, so 7,530,000 ms gives 125 minutes, shown as 2小时5分钟.
                long time_minutes = (expRec.getEndTime().getTime() - expRec.getStartTime().getTime()) / (60 * 1000);
                long hours = time_minutes / 60;
                long minutes = time_minutes % 60;
                timeLong.setText(hours + "小时" + minutes + "分钟");
            }

        } else { // 正常离场
            // The toolbar's "逃费处理" action, which leads to leaveWithException, is offered only on
            // the normal path.
            TitleUtil.initTitle(this, "车辆离场", true, "逃费处理", new CommonToolBar.CallBack() {
                @Override
                protected void callBack() {
                    leaveWithException();
                }
            });
            // 计算费用及停车时长
            computeCharge(parkRec.getCreateTime(), "0");
            // no fee when the charge model could not compute one; computeCharge showed why
            if (parkCharges.length() == 0) {
                return;
            }
            // Reads the fee and prepayment back from the text views and parses them, e.g. "15.0" -
            // "5.0" shows 10.0 as the amount due.
            double parkChargeValue = Double.parseDouble(parkCharges.getText().toString());
            double preChargeValue = Double.parseDouble(preCharges.getText().toString());
            subCharges.setText(parkChargeValue - preChargeValue + "");

            // Membership is looked up by the record's plate; only the first match is considered.
            QueryBuilder<Member> qb = MyApplication.getInstances().getDaoSession().getMemberDao().queryBuilder();
            qb.where(MemberDao.Properties.CarNo.eq(parkRec.getCarNo()));
            List<Member> recs = qb.list();
            // 是会员
            if (recs != null && recs.size() > 0) {

                Member member = recs.get(0);
                Date now = new Date();
                Date memberStartTime = member.getStartTime();
                Date memberEndTime = member.getEndTime();

                // 当前日期在开始结束日期之间
                if (now.compareTo(memberStartTime) >= 0 && now.compareTo(memberEndTime) <= 0) {
                    // The badge becomes part of the plate text that save and memberCharges later
                    // read from this view.
                    this.carNo.setText(carNo + "(会员)");
                } else {
                    this.carNo.setText(carNo + "(会员已过期)");
                    this.carNo.setTextColor(getResources().getColor(R.color.red_f75));
                    start_end.setTextColor(getResources().getColor(R.color.red_f75));
                }
                // The membership period row is shown for current and expired members alike.
                layout_start_end.setVisibility(View.VISIBLE);
                String start_end = DateTimeUtil.formatDate(memberStartTime) + "至" + DateTimeUtil.formatDate(memberEndTime);
                this.start_end.setText(start_end);

            }
        }
    }

    @Click(R.id.btSaveCharge)
    public void save() {
        // The end time is captured when the button is pressed, before the confirmation, and is
        // used only for printing.
        final String id = getArguments().getString("id");
        final String sCarNo = carNo.getText().toString();
        final String startTime = this.startTime.getText().toString();
        final String endTime = DateTimeUtil.formatDateTime(new Date());
        final Fragment fragment = this;

        // Nothing is written to the database until the operator confirms this first dialog.
        MsgUtil.showDialog(getActivity(), "确定让此车辆离场？", "请确认 车牌号：" + sCarNo + " 已收费！", new KeyboardUtil.CallBack() {
            @Override
            public void OK() {
                // totalCharges is the computed fee, or the evasion record's fee on back-payment.
                charges(id, sCarNo, totalCharges);

                // In the result dialog, "返回" goes back to the parking query list and "打印" opens
                // the print screen.
                MsgUtil.showDialog(fragment.getActivity(), "支付完成", "车牌号：" + sCarNo + "\n停车费用：" + parkCharges.getText().toString() +"\n停车时长：" + timeLong.getText().toString(), "返回", "打印", new KeyboardUtil.CallBack() {
                    @Override
                    public void OK() {
                        fragment.getFragmentManager().beginTransaction().replace(R.id.container, FragmentFactory.getParkQueryFrag()).commit();
                    }

                    @Override
                    public void CANCEL() {
                        // The print data are the texts currently on screen plus the shortened
                        // start time and the full end time.
                        Bundle bundle = new Bundle();
                        bundle.putString("charges", parkCharges.getText().toString());
                        bundle.putString("timeLong", timeLong.getText().toString());
                        bundle.putString("start", startTime);
                        bundle.putString("end", endTime);
                        bundle.putString("carNo", sCarNo);

                        Intent intent = new Intent(fragment.getActivity(), PrintActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,0);
                    }
                });
            }
        });
    }

    @Click(R.id.memberCharges)
    public void memberCharges() {
        // Passes the record id, the displayed plate and totalCharges to the member list screen and
        // swaps it into the container.
        Fragment fragment = FragmentFactory.getMemberListFrag();
        Bundle bundle = new Bundle();
        bundle.putString("parkId", getArguments().getString("id"));
        bundle.putString("carNo", carNo.getText().toString());
        bundle.putDouble("charges", totalCharges);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * 异常离场
     */
    public void leaveWithException() {
        final String id = getArguments().getString("id");
        final String sCarNo = carNo.getText().toString();
        final Fragment fragment = this;

        MsgUtil.showDialog(getActivity(), "异常离场", "请确认 车牌号：" + sCarNo + " 车辆异常离场？", new KeyboardUtil.CallBack() {
            @Override
            public void OK() {
                // Reloads the record by id instead of reusing the copy loaded in init.
                ParkRec parkRec = MyApplication.getInstances().getDaoSession().load(ParkRec.class, Long.parseLong(id));
                // 更改停车记录状态为[异常出场]
                parkRec.setState(ParkRec.STATE.EXCEPTION.getValue());
                MyApplication.getInstances().getDaoSession().update(parkRec);
                // 更新车位信息 根据车位ID
                updateSpace(parkRec.getSpaceId());
                // 异常收费记录
                ExpChargeRec expRec = new ExpChargeRec(null, sCarNo, 0, parkRec.getCreateTime(), new Date(), totalCharges, parkRec.getRecId(), "0", Constants.UNUPLOAD_SING);
                MyApplication.getInstances().getDaoSession().insert(expRec);

                MsgUtil.showDialog(fragment.getActivity(), "异常离场", "车牌号：" + sCarNo + "\n" + "异常离场成功，下次停车时将提示此车辆先补交欠款。", "知道了", null, new KeyboardUtil.CallBack() {
                    @Override
                    public void OK() {
                        fragment.getFragmentManager().beginTransaction().replace(R.id.container, FragmentFactory.getParkQueryFrag()).commit();
                    }
                });
            }
        });
    }

    /**
     * Only non-negative fees are processed; a negative amount returns without touching the
     * database. The steps run in order: insert the charge, update the parking record, free the
     * bay, close the evasion record.
     */
    public static void charges(String id, String sCarNo, double charges) {
        if (charges >= 0) {
            // 根据id在数据库获取该停车记录
            ParkRec parkRec = MyApplication.getInstances().getDaoSession().load(ParkRec.class, Long.parseLong(id));
            // 创建收费对象 (the record's plate: the screen's text carries the member badge)
            ChargeRec chargeRec = new ChargeRec(null, parkRec.getCarNo(), 0, parkRec.getCreateTime(), new Date(), charges, Constants.UNUPLOAD_SING, parkRec.getRecId());
            MyApplication.getInstances().getDaoSession().insert(chargeRec);
            // 更改停车记录状态为已收费
            parkRec.setState(ParkRec.STATE.CHARGED.getValue());
            parkRec.setSign(Constants.UNUPLOAD_SING);
            MyApplication.getInstances().getDaoSession().update(parkRec);
            // 更新车位信息 根据车位ID
            updateSpace(parkRec.getSpaceId());
            // 若为异常出场 更改异常收费记录的状态
            List<ExpChargeRec> expRecs = MyApplication.getInstances().getDaoSession().getExpChargeRecDao().queryBuilder().where(ExpChargeRecDao.Properties.ParkRecId.eq(parkRec.getRecId())).list();
            if (expRecs != null && expRecs.size() > 0) {
                ExpChargeRec expRec = expRecs.get(0);
                expRec.setState("1");
                MyApplication.getInstances().getDaoSession().update(expRec);
            }
        }
    }

    /**
     * A null or empty bay id is skipped; an id that is not a number throws NumberFormatException,
     * and an unknown id changes nothing.
     */
    private static void updateSpace(String spaceId) {
        // 重置车位上面的空闲信息
        if (spaceId != null && !"".equals(spaceId)) {
            Space space = MyApplication.getInstances().getDaoSession().load(Space.class, Long.parseLong(spaceId));
            if (space != null) {
                space.setStatus("0");
                MyApplication.getInstances().getDaoSession().update(space);
            }
        }
    }

    /**
     * Results reach the caller only through parkCharges, timeLong and totalCharges; the returned
     * value is 0 in every case.
     */
    private double computeCharge(Date createTime, String carType) {
        try {
            // Prices the stay from createTime up to the current moment.
            AbstractCalculateModel.ChargeCpuModel model = CaclulateModelFactory.computeCharges(createTime, new Date());
            parkCharges.setText(model.getCharges() + "");
            // getTimeLong is in milliseconds, so it is turned into whole minutes and then split
            // into hours and minutes.
            long time_minutes = model.getTimeLong() / (60 * 1000);
            long hours = time_minutes / 60;
            long minutes = time_minutes % 60;
            timeLong.setText(hours + "小时" + minutes + "分钟");

            totalCharges = model.getCharges();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return 0;
    }
}
