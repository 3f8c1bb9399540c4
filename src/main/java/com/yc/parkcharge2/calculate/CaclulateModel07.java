/*
 * Bills per started hour at price, capping each block of up to time_long1 hours at sum1. comput2
 * splits longer stays into blocks of time_long1 hours and bills each one separately into the
 * inherited model. comput loads the three values with init first.
 */
package com.yc.parkcharge2.calculate;

import com.yc.parkcharge2.util.DateTimeUtil;

import java.math.BigDecimal;
import java.util.Date;

public class CaclulateModel07 extends AbstractCalculateModel {

    double price = 0;
    double time_long1 = 0;
    double sum1 = 0;
    private BigDecimal sumLong = new BigDecimal(0);

    public void init() {
        if (strates != null) {
            time_long1 = Double.parseDouble(strates.get("time_long1").getValue());
            sum1 = Double.parseDouble(strates.get("sum1").getValue());
            price = Double.parseDouble(strates.get("price").getValue());
        }
    }

    @Override
    public ChargeCpuModel comput(Date startTime, Date endTime) {
        init();
        return comput2(startTime, endTime);
    }

    public ChargeCpuModel comput2(Date startTime, Date endTime) {
        String startStr = DateTimeUtil.formatDate(startTime);
        BigDecimal tl = new BigDecimal(endTime.getTime() - startTime.getTime());
        BigDecimal hours = tl.divide(new BigDecimal(60 * 60 * 1000), 2, BigDecimal.ROUND_UP);
        double hoursD = hours.doubleValue();
        BigDecimal sum = new BigDecimal(0);
        if (hoursD <= time_long1) {
            // With price 2 and sum1 20, 4.10 h rounds up to 5 hours and costs 10, while 11 h would
            // cost 22 and is capped at 20.
            sum = sum.add(new BigDecimal(hoursD).setScale(0, BigDecimal.ROUND_UP).multiply(new BigDecimal(price)));
            if (sum.compareTo(new BigDecimal(sum1)) > 0) {
                sum = new BigDecimal(sum1);
            }
            model.addCharges(sum);
        } else {
            // charge in blocks of time_long1 hours
            Date tempEnd = new Date(startTime.getTime() + (long) (time_long1 * 60 * 60 * 1000));
            // The next block starts 1 ms later; with time_long1 12, a 30 h stay is billed as 12 h,
            // 12 h and about 6 h.
            Date newStart = new Date(tempEnd.getTime() + 1);
            comput2(startTime, tempEnd);
            comput2(newStart, endTime);
        }
        return model;
    }
}
