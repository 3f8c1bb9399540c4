/*
 * Registers a vehicle entering the lot, with the plate typed, picked from a QR scan or filled in
 * by a plate-recognition activity. An optional prepaid amount is entered on screen, and a
 * preselected space can arrive in the fragment arguments. save first calls checkException to look
 * for an earlier exception-state record for the plate, offering to send the user to the charge
 * screen. It then calls checkRepeat, which blocks the entry while an INIT-state record for the
 * plate exists, before inserting a ParkRec through the application's DAO session. When a space id
 * was passed in, that Space is set to status "1" and FragmentManagerUtil.back() runs after the
 * success dialog.
 */
package com.yc.parkcharge2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.ScanPlateActivity2;
import com.yc.parkcharge2.common.Constants;
import com.yc.parkcharge2.common.FragmentFactory;
import com.yc.parkcharge2.entity.ParkRec;
import com.yc.parkcharge2.entity.Space;
import com.yc.parkcharge2.gen.ParkRecDao;
import com.yc.parkcharge2.util.FragmentManagerUtil;
import com.yc.parkcharge2.util.KeyboardUtil;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.QRCodeUtil;
import com.yc.parkcharge2.util.TitleUtil;
import com.yc.parkcharge2.util.UUIDGenerator;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_park)
public class ParkFragment extends Fragment {
    String pageName = "ParkFragment";

    /**
     * These fields are bound by ParkFragment_.onViewChanged and set back to null in its
     * onDestroyView, so they are only usable while the view exists.
     */
    @ViewById
    EditText carNo, preCharges, space_code;

    @ViewById
    LinearLayout layout_space, layoutBtn;

    /**
     * Set only when the arguments carry a non-empty spaceCode and stay null otherwise; save reads
     * paramSpaceId to decide whether to update a Space and go back.
     */
    String paramSpaceId;
    String paramSpaceCode;
    /**
     * Set before opening the plate keyboard and cleared only in its OK callback, so further
     * touches while the dialog is open don't open a second one.
     */
    boolean touchFlag = false;


    @AfterViews
    public void init() {
        carNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!touchFlag) {//避免重复点击，多次调起弹窗
                    touchFlag = true;
                    KeyboardUtil.showKeyboardDialog(getActivity(), new KeyboardUtil.CallBack() {
                        @Override
                        public void OK(String result) {
                            carNo.setText(result);
                            touchFlag = false;
                        }
                    });
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally.
                return false;
            }
        });
        // There are three cases. With no arguments the space row is hidden. With arguments but a
        // null or empty spaceCode the row stays visible and the space fields stay null. With a
        // spaceCode the field is filled and the id and code are kept for save, and only this case
        // passes true to initTitle.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String spaceCode = bundle.getString("spaceCode");
            if (spaceCode == null || "".equals(spaceCode)) {
                TitleUtil.initTitle(this, "车辆入场", false);
            } else {
                space_code.setText(spaceCode);
                paramSpaceId = bundle.getString("spaceId");
                paramSpaceCode = spaceCode;
                TitleUtil.initTitle(this, "车辆入场", true);
            }
        } else {
            layout_space.setVisibility(View.GONE);
            TitleUtil.initTitle(this, "车辆入场", false);
        }
    }

    @Click(R.id.btSave)
    public void save() {
        // The plate is trimmed, so input of only spaces counts as empty and just shows the toast.
        String sCarNo = carNo.getText().toString().trim();
        if (!"".equals(sCarNo)) {
            Activity that=this.getActivity();
            // Holds the repeat check and the insert so they can run either at once or after the
            // user chooses to ignore an unpaid exception record.
            KeyboardUtil.CallBack callBack=new KeyboardUtil.CallBack() {
                @Override
                public void OK() {//重复停机提交业务处理
                    if (checkRepeat(sCarNo)){//如果已存在，则提示用户，并退出
                        MsgUtil.showDialog(that, "车牌号重复", "车牌号：" + sCarNo + "已存在，不能重复停车！", "确认", null, new KeyboardUtil.CallBack() {
                            @Override
                            public void OK() {
                            }
                        });
                    }else{//不存在则继续
                        MsgUtil.showDialog(that, "确认停车", "确认停车", "确认", null, new KeyboardUtil.CallBack() {
                            @Override
                            public void OK() {
                                String sPreCharges = preCharges.getText().toString();
                                // A blank prepaid field gives 0.0, and text such as "12.5" is
                                // parsed to 12.5.
                                double dPreCharges = 0;
                                if (sPreCharges != null && !"".equals(sPreCharges)) {
                                    dPreCharges = Double.parseDouble(sPreCharges);
                                }
                                // The record is built from the plate, a fresh UUID from
                                // UUIDGenerator, the current time, the space id and code fields
                                // (null when no space was passed) and the parsed prepaid amount.
                                ParkRec parkRec = new ParkRec(null, sCarNo, Constants.CAR_TYPE_S, Constants.UNUPLOAD_SING, UUIDGenerator.getUUID(), new Date(), "0", paramSpaceId, paramSpaceCode, dPreCharges, 0.0);
                                MyApplication.getInstances().getDaoSession().insert(parkRec);
                                // Status "1" makes SpaceListFragment show the space as occupied,
                                // because it maps only "0" to free.
                                if (paramSpaceId != null && !"".equals(paramSpaceId)) {//如果是选择车位，则更新车位
                                    Space space = MyApplication.getInstances().getDaoSession().load(Space.class, Long.parseLong(paramSpaceId));
                                    space.setStatus("1");
                                    MyApplication.getInstances().getDaoSession().update(space);
                                }
                                // Only the plate field is cleared; the prepaid field keeps its
                                // value for the next entry.
                                carNo.setText("");
                                MsgUtil.showDialog(that, "已停车成功", "车牌号:"+sCarNo, "知道了", null, new KeyboardUtil.CallBack() {
                                    @Override
                                    public void OK() {
                                        if (paramSpaceId != null && !"".equals(paramSpaceId)) {//如果是选择车位，则返回车位图
                                            FragmentManagerUtil.back();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            };
            //判断是否存在异常数据，决定是否弹窗处理
            final ParkRec rec=checkException(sCarNo);
            // checkException returns the first matching exception-state record or null. Choosing
            // 补交费用 opens the charge screen for that record instead of parking, and choosing 忽略
            // runs callBack so the car parks anyway.
            if(rec!=null){
                final ParkFragment parkFragment=this;
                MsgUtil.showDialog(this.getActivity(), "车牌号未缴费离场", "车牌号：" + sCarNo + "未缴费离场！", "补交费用", "忽略", new KeyboardUtil.CallBack() {
                    @Override
                    public void OK() {//补交费用
                        Fragment chargeFragment = FragmentFactory.getChargeFrag();
                        Bundle bundle = new Bundle();
                        // The record id is passed as a string, so id 42 becomes "42", and
                        // exception "1" marks the charge as a back payment.
                        bundle.putString("id", "" + rec.getId());
                        bundle.putString("exception", "1");//补交费用标记
                        chargeFragment.setArguments(bundle);
                        FragmentManagerUtil.loadFragment(parkFragment,chargeFragment);
                    }

                    @Override
                    public void CANCEL() {//忽略
                        callBack.OK();//提交车辆停机业务
                    }
                });
            }else {
                callBack.OK();//提交车辆停机业务
            }
        } else {
            Toast.makeText(this.getActivity(), "车牌号不能为空！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 根据车牌号查找异常停机信息
     */
    public static ParkRec checkException(String sCarNo) {
        // The query matches state and plate together. No ordering is applied, so if several rows
        // match, the order of the query result decides which one is returned.
        List<ParkRec> recs = MyApplication.getInstances().getDaoSession().getParkRecDao().queryBuilder().where(ParkRecDao.Properties.State.eq(ParkRec.STATE.EXCEPTION.getValue()),
                ParkRecDao.Properties.CarNo.eq(sCarNo)).list();
        ParkRec ret=null;
        if (recs!=null&&recs.size()>0){
            ret=recs.get(0);
        }
        return ret;
    }

    /**
     * 检查是否重复停车 存在未离场车辆信息，如车牌号相同情况，则不允许再次停车
     */
    public static boolean checkRepeat(String sCarNo) {
        boolean flag=false;
        // Any INIT-state record with exactly this plate makes the result true, whatever its space
        // or entry time.
        List<ParkRec> recs = MyApplication.getInstances().getDaoSession().getParkRecDao().queryBuilder().where(ParkRecDao.Properties.State.eq(ParkRec.STATE.INIT.getValue()),
                ParkRecDao.Properties.CarNo.eq(sCarNo)).list();
        if (recs!=null&&recs.size()>0){
            flag=true;
        }
        return flag;
    }

    @Click(R.id.btScan)
    public void scan() {
        // The host activity has to be an AppCompatActivity, otherwise this cast throws.
        final AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                Bundle bundle = new Bundle();
                // This bundle is later reused to carry the record id, so the charge screen also
                // receives result_type and result_string.
                bundle.putInt("result_type", 1);
                bundle.putString("result_string", result);
                System.out.print("解析结果：" + result);
                try {
                    // The value checkReult returns is used as the plate. Any exception from it or
                    // from the database work below is caught, and its message is shown as a toast.
                    String id = QRCodeUtil.checkReult(result);

                    // The plate comes from the QR content. A record of it still parked (INIT), as
                    // checkRepeat reads it, sends the user to charging; otherwise the car parks.
                    // Sorting by CarNo does nothing here because every row has the same CarNo.
                    List<ParkRec> recs = MyApplication.getInstances().getDaoSession().getParkRecDao().queryBuilder().where(ParkRecDao.Properties.CarNo.eq(id), ParkRecDao.Properties.State.eq(ParkRec.STATE.INIT.getValue())).orderDesc(ParkRecDao.Properties.CarNo).list();
                    if (recs == null || recs.size() == 0) {
                        // This uses the shorter ParkRec constructor, so a scanned entry records no
                        // space and no prepaid amount.
                        ParkRec parkRec = new ParkRec(null, id, Constants.CAR_TYPE_S, Constants.UNUPLOAD_SING, UUIDGenerator.getUUID(), new Date());
                        MyApplication.getInstances().getDaoSession().insert(parkRec);
                        Toast.makeText(MyApplication.getInstances(), "停车成功！", Toast.LENGTH_LONG).show();
                    } else {
                        Fragment chargeFragment = FragmentFactory.getChargeFrag();
                        String chargeId = "" + recs.get(0).getId();
                        bundle.putString("id", chargeId);
                        chargeFragment.setArguments(bundle);
                        // The charge screen replaces the scan screen in R.id.container through the
                        // activity's fragment manager.
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, chargeFragment).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MyApplication.getInstances(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAnalyzeFailed() {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("result_type", 2);
                bundle.putString("result_string", "");
                resultIntent.putExtras(bundle);
            }
        };
        // The scan screen replaces this fragment in R.id.container, and analyzeCallback receives
        // the decoded text.
        Fragment scanFragment = FragmentFactory.getScanFrag(analyzeCallback);
        getFragmentManager().beginTransaction().replace(R.id.container, scanFragment).commit();
    }

    @Click(R.id.btScanPlate)
    public void scanPlate() {
        Intent scanPlate = new Intent(getActivity(), ScanPlateActivity2.class);
        // Request code 1; the recognized plate comes back in onActivityResult.
        startActivityForResult(scanPlate, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 for request 1 is accepted; any other result leaves the plate field
        // unchanged.
        if (requestCode == 1 && resultCode == 1) {
            carNo.setText(data.getStringExtra("carNo"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This is not a Fragment callback, and it always reports the key as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
