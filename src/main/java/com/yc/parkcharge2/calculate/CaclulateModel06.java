/*
 * Bills by stay length in tiers for each stay of up to 24 hours. Up to time_long1 hours costs sum1
 * and up to time_long2 costs sum2. Up to time_long3 costs sum2 plus price per started hour beyond
 * time_long2, capped at sum3; up to time_long4 works the same from sum3, capped at sum4. Longer
 * stays are split into 24-hour blocks, each billed as its own stay into the inherited model.
 * comput loads the tariff with init before billing.
 */
package com.yc.parkcharge2.calculate;

import com.yc.parkcharge2.util.DateTimeUtil;

import java.math.BigDecimal;
import java.util.Date;

public class CaclulateModel06 extends AbstractCalculateModel {


    double time_long1 = 0;
    double sum1 = 0;
    double time_long2 = 0;
    double sum2 = 0;
    double time_long3 = 0;
    double price3 = 0;
    double sum3 = 0;
    double time_long4 = 0;
    double sum4 = 0;
    double price = 0;
    double ratio;
    private BigDecimal sumLong = new BigDecimal(0);

    /**
     * Each value is parsed as a double, so a non-numeric entry throws NumberFormatException; a
     * null strates leaves every value 0.
     */
    public void init() {
        if (strates != null) {
            time_long1 = Double.parseDouble(strates.get("time_long1").getValue());
            sum1 = Double.parseDouble(strates.get("sum1").getValue());
            time_long2 = Double.parseDouble(strates.get("time_long2").getValue());
            sum2 = Double.parseDouble(strates.get("sum2").getValue());
            time_long3 = Double.parseDouble(strates.get("time_long3").getValue());
            sum3 = Double.parseDouble(strates.get("sum3").getValue());
            time_long4 = Double.parseDouble(strates.get("time_long4").getValue());
            sum4 = Double.parseDouble(strates.get("sum4").getValue());
            price = Double.parseDouble(strates.get("price").getValue());
            ratio = 1;

        }
    }

    @Override
    public ChargeCpuModel comput(Date startTime, Date endTime) {
        init();
        return comput(startTime, endTime, true);
    }

    public ChargeCpuModel comput(Date startTime, Date endTime, boolean isFirstDay) {
        String startStr = DateTimeUtil.formatDate(startTime);
        BigDecimal tl = new BigDecimal(endTime.getTime() - startTime.getTime());
        // Hours are rounded up to two places: 90 minutes gives 1.50, and 61 minutes gives 1.02.
        BigDecimal hours = tl.divide(new BigDecimal(60 * 60 * 1000), 2, BigDecimal.ROUND_UP);
        double hoursD = hours.doubleValue();
        if (hoursD <= 24) {
            if (hoursD <= time_long1) {
                model.addCharges(new BigDecimal(sum1));
            } else if (hoursD <= time_long2) {
                model.addCharges(new BigDecimal(sum2));
            } else if (hoursD <= time_long3) {
                // With sum2 5, time_long2 2 and price 3, a 3.25 h stay rounds its extra 1.25 h up
                // to 2 and costs 5 + 6 = 11.
                BigDecimal sum = new BigDecimal(sum2);
                sum = sum.add(new BigDecimal(hoursD - time_long2).setScale(0, BigDecimal.ROUND_UP).multiply(new BigDecimal(price)));
                if (sum.compareTo(new BigDecimal(sum3)) >= 0) {
                    sum = new BigDecimal(sum3);
                }
                model.addCharges(sum);
            } else if (hoursD <= time_long4) {
                BigDecimal sum = new BigDecimal(sum3);
                sum = sum.add(new BigDecimal(hoursD - time_long3).setScale(0, BigDecimal.ROUND_UP).multiply(new BigDecimal(price)));
                if (sum.compareTo(new BigDecimal(sum4)) >= 0) {
                    sum = new BigDecimal(sum4);
                }
                model.addCharges(sum);
            }
        } else {
            // charge in 24-hour blocks
            Date tempEnd = new Date(startTime.getTime() + 24 * 60 * 60 * 1000);
            // The next block starts 1 ms after the 24-hour mark so no instant is counted twice; a
            // 30 h stay bills a 24.00 h block and then about 6 h.
            Date newStart = new Date(tempEnd.getTime() + 1);
            comput(startTime, tempEnd, isFirstDay);
            comput(newStart, endTime, false);
        }
        return model;
    }

}
