/*
 * Reads the tariff rows whose car_type is 0 through the application's DAO session.
 */
package com.yc.parkcharge2.calculate;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.entity.Strate;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class CaclulateModel05 extends AbstractCalculateModel {

    /**
     * The query runs once per instance, at construction, and within this class this list hides the
     * inherited strates field.
     */
    private List<Strate> strates = MyApplication.getInstances().getDaoSession()
            .queryRaw(Strate.class, "where car_type =0");

    @Override
    public ChargeCpuModel comput(Date startTime, Date endTime) {

        return null;
    }

    private static BigDecimal computeCharges(Strate strate, long duration) {

        return null;

    }
}
