/*
 * Charges price1 once plus price2 for each whole hour of the stay, and adds the sum to the
 * inherited model.
 */
package com.yc.parkcharge2.calculate;

import java.math.BigDecimal;
import java.util.Date;

public class CaclulateModel02 extends AbstractCalculateModel {

    @Override
    public ChargeCpuModel comput(Date startTime, Date endTime) {
        double firstHHPrice = 0;
        double secondHHPrice = 0;
        if (strates != null) {
            firstHHPrice = Double.parseDouble(strates.get("price1").getValue());
            secondHHPrice = Double.parseDouble(strates.get("price2").getValue());
        }
        // Integer division truncates, so a 2 h 59 min stay counts 2 hours and costs price1 +
        // 2*price2; a stay under an hour costs only price1.
        int hours = (int) ((endTime.getTime() - startTime.getTime()) / (1000 * 60 * 60));
        BigDecimal charges = new BigDecimal(firstHHPrice).add(new BigDecimal(secondHHPrice).multiply(new BigDecimal(hours)));
        model.addCharges(charges);
        return model;
    }
}
