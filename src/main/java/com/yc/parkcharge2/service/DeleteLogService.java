/*
 * Purges local charge records that ended, and park records created, more than 30 days before now,
 * using raw SQL on the app database.
 */
package com.yc.parkcharge2.service;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.util.DateTimeUtil;

import java.util.Calendar;
import java.util.Date;

public class DeleteLogService implements NetService {
    private static int days =  -30;

    @Override
    public void execute() {
        Calendar now = Calendar.getInstance();
        // days is negative, so adding it moves the calendar back 30 days.
        now.add(Calendar.DATE,days);
        Date minDate = now.getTime();

        try {
            DateTimeUtil.formatDateTime(minDate);

            // Compares against epoch milliseconds, so the time columns must hold millisecond
            // values.
            String sql = "delete from charge_rec where end_time <" + minDate.getTime();
            MyApplication.getInstances().getDaoSession().getChargeRecDao().getDatabase().execSQL(sql);

            sql = "delete from park_rec where create_time <" + minDate.getTime();
            // If the first delete throws, this second one is skipped.
            MyApplication.getInstances().getDaoSession().getChargeRecDao().getDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
