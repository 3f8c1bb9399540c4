/*
 * Bills a parking stay by a daily time window: only time between startTime1 (startTime2 on
 * weekends) and endTime1 of each day counts. init reads the tariff from the inherited strates and
 * zeroes the model's time total. The three-argument comput then bills each calendar day, splitting
 * at midnight and recursing. On the first day a free period is deducted, and the billable time is
 * rounded up to units of ratio hours. Units up to time_long1 hours cost price1 and the rest cost
 * price2, all added into the inherited model.
 */
package com.yc.parkcharge2.calculate;

import com.yc.parkcharge2.util.DateTimeUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class CaclulateModel01 extends AbstractCalculateModel {


    double price1 = 0;
    double price2 = 0;
    BigDecimal freeLong = null;
    String startTime1 = "";
    String endTime1 = "";
    String startTime2 = "";
    String endTime2 = "";
    double ratio;
    String time_long1;
    private BigDecimal sumLong = new BigDecimal(0);

    /**
     * When strates is null the fields keep their defaults; the model's time total is zeroed either
     * way.
     */
    public void init() {
        if (strates != null) {
            price1 = Double.parseDouble(strates.get("price1").getValue());
            price2 = Double.parseDouble(strates.get("price2").getValue());
            // Minutes to milliseconds, the unit of the timestamps below, for example 15 gives
            // 900000.
            freeLong = new BigDecimal(strates.get("free_long").getValue()).multiply(new BigDecimal(60000));
            startTime1 = strates.get("startTime1").getValue();
            startTime2 = strates.get("startTime2").getValue();
            endTime1 = strates.get("endTime1").getValue();
            endTime2 = strates.get("endTime2").getValue();
            // The ratio in minutes becomes hours, rounded up to 10 places; 30 gives 0.50, so one
            // charge unit is half an hour, and 20 stays a third of an hour to well under a ms.
            ratio = new BigDecimal(strates.get("ratio").getValue()).divide(new BigDecimal(60), 10, BigDecimal.ROUND_UP).doubleValue();
            time_long1 = strates.get("time_long1").getValue();
        }
        model.setTimeLong(new BigDecimal(0));
    }



    /**
     * init must run first, because the day-by-day method reads the fields it loads.
     */
    @Override
    public ChargeCpuModel comput(Date startTime, Date endTime) {
        init();
        return comput(startTime, endTime, true);
    }

    public ChargeCpuModel comput(Date startTime, Date endTime, boolean isFirstDay) {
        String startStr = DateTimeUtil.formatDate(startTime);
        // A stay ending no later than 23:59:59 of its start day (compareTo not 1) is billed as one
        // day.
        Date tempEnd = DateTimeUtil.parseDateTime(startStr + " 23:59:59");
        if (endTime.compareTo(tempEnd) != 1) {
            Date date1 = DateTimeUtil.parseDateTime(startStr + " " + startTime1 + ":00");
            Date date2 = DateTimeUtil.parseDateTime(startStr + " " + endTime1 + ":00");
            Calendar ca = Calendar.getInstance();
            ca.setTime(date1);
            // weekends use their own start time
            if (ca.get(Calendar.DAY_OF_WEEK) == 1 || ca.get(Calendar.DAY_OF_WEEK) == 7) {
                date1 = DateTimeUtil.parseDateTime(startStr + " " + startTime2 + ":00");
            }
            // Clamps the stay to the window; with 08:00–20:00, a 07:30–09:10 stay counts
            // 08:00–09:10, which is 70 minutes. A stay wholly outside gives timeLong ≤ 0 and adds
            // nothing.
            Date date = startTime.before(date1) ? date1 : startTime;
            Date end = endTime.after(date2) ? date2 : endTime;
            long timeLong = end.getTime() - date.getTime();
            if(timeLong>0){
                BigDecimal temp=new BigDecimal(timeLong);
                // The raw window time is recorded before the free period is taken off.
                model.addTimeLong(temp);
                if (isFirstDay) {
                      temp=temp.subtract(freeLong);
                }
                if (temp.compareTo(new BigDecimal(0)) > 0) {
                    // Milliseconds to units of ratio hours, rounded up: with ratio 0.5, 70 minutes
                    // minus 15 free is 3300000 / 1800000 = 1.83, so 2 units.
                    temp=temp.divide(new BigDecimal(3600000*ratio), 0, BigDecimal.ROUND_UP);
                    // Units in the first tier, rounded up; time_long1 1 with ratio 0.5 gives 2.
                    BigDecimal firstLong=new BigDecimal(time_long1).divide(new BigDecimal(ratio), 0, BigDecimal.ROUND_UP);
                    BigDecimal firstSub=temp.subtract(firstLong);
                    // For example, 5 units with a first tier of 2 cost 2*price1 + 3*price2; 2 or
                    // fewer units all cost price1.
                    if(firstSub.compareTo(new BigDecimal(0))> 0){
                        model.addCharges(firstLong.multiply(new BigDecimal(price1)));
                        model.addCharges(firstSub.multiply(new BigDecimal(price2)));
                    }else{
                        model.addCharges(temp.multiply(new BigDecimal(price1)));
                    }
                }else {
                    model.addCharges(new BigDecimal(0));
                }

            }
        } else {
            // split at midnight and charge each day separately
            Date newStart = new Date(tempEnd.getTime() + 1000);
            // newStart is one second after 23:59:59, which is the next midnight. The later call
            // passes false, so the free period is deducted only once. Both calls add into the same
            // model.
            comput(startTime, tempEnd, isFirstDay);
            comput(newStart, endTime, false);
        }
        return model;
    }

}
