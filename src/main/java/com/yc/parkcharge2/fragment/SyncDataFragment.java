/*
 * Shows how many charge records end on today's date and what they add up to, and starts a data
 * sync when asked. Once the views are bound, init writes today's date into the startTime view,
 * turns it into a one-day range and queries the greenDAO charge record table, adding up each
 * record's charges. The sync button reads the date back from the same view, shows a waiting dialog
 * and runs ParkRecSyncService, whose callback closes the dialog. The text in startTime is the
 * shared state: init writes it and both click handlers parse it with DateTimeUtil.parseDate.
 */
package com.yc.parkcharge2.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.entity.ChargeRec;
import com.yc.parkcharge2.gen.ChargeRecDao;
import com.yc.parkcharge2.interfaces.CallbackInterface;
import com.yc.parkcharge2.service.ParkRecSyncService;
import com.yc.parkcharge2.util.DateTimeUtil;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.TitleUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONObject;

@EFragment(R.layout.frag_sync_data)
public class SyncDataFragment extends Fragment{
    @ViewById
    TextView startTime;
    @ViewById
    TextView t_count;
    @ViewById
    TextView t_sum;

    @AfterViews
    public void init(){
        TitleUtil.initTitle(this,"收入报表", true);
        Date now = new Date();
        String startTime = DateTimeUtil.formatDate(now);
        this.startTime.setText(startTime);
        //当天总收入
        String end_time = startTime+" 23:59:59";
        // The range takes the whole day, from 00:00:00 up to the end of 23:59:59.
        startTime = startTime+" 00:00:00";
        // The upper bound is end_time plus 1000 ms with a strict less-than, so it is midnight of
        // the next day; a record ending at any millisecond of 23:59:59 still counts, and one
        // ending exactly at the next midnight does not.
        QueryBuilder<ChargeRec> qb = MyApplication.getInstances().getDaoSession().getChargeRecDao().queryBuilder()
                .where(ChargeRecDao.Properties.EndTime.ge(DateTimeUtil.parseDateTime(startTime)))
                .where(ChargeRecDao.Properties.EndTime.lt(new Date(DateTimeUtil.parseDateTime(end_time).getTime() + 1000)));
        List<ChargeRec> priceRecs = qb.orderDesc(ChargeRecDao.Properties.EndTime).list();
        // An empty result leaves count 0 and sum 0, which display as "0" and "0.0".
        double sum = 0;
        int count = 0;
        for(ChargeRec rec:priceRecs){
            sum += rec.getCharges();
            count++;
        }
        t_count.setText(""+count);
        // The double is turned into text by string concatenation, so 12.5 shows as "12.5" and a
        // whole 30 shows as "30.0".
        t_sum.setText(""+sum);
    }

    @Click(R.id.startTime)
    public void showStDialog(){
        String startTimeStr = startTime.getText().toString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateTimeUtil.parseDate(startTimeStr));
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DAY_OF_MONTH);
    }
    @Click(R.id.sync)
    public void syncData(){
        String startTimeStr = startTime.getText().toString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateTimeUtil.parseDate(startTimeStr));
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DAY_OF_MONTH);
        // The dialog is closed on success and on failure.
        final Dialog dialog = MsgUtil.showDialog(getActivity(),"数据同步中","请稍等", null, null, null);
        ParkRecSyncService service = new ParkRecSyncService();
        // The activity is read here, before the service runs, so the success dialog is shown on
        // the activity that was present when the sync started.
        final Activity that = getActivity();
        service.setCallback(new CallbackInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.cancel();
                MsgUtil.showDialog(that,"数据同步成功","数据同步成功",null);
            }

            @Override
            public void onFailed(String msg) {
                dialog.cancel();
            }
        });
        service.execute();
    }

    /**
     * Builds a "year-MM-dd" string, padding month and day below 10 with a leading zero; for
     * example year 5, month 3, day 17 gives "5-03-17". The month is written exactly as passed in.
     */
    private String format(int year,int month,int day){
        String res = "";
        res+=year;
        if(month<10){
            res +="-0"+month;
        }else{
            res +="-"+month;
        }
        if(day<10){
            res +="-0"+day;
        }else{
            res +="-"+day;
        }
        return res;
    }
}
