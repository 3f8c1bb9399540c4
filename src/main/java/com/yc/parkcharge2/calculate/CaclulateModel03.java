/*
 * Adds one fixed charge from the strates entry "price" to the inherited model, whatever the length
 * of the stay.
 */
package com.yc.parkcharge2.calculate;

import java.math.BigDecimal;
import java.util.Date;

public class CaclulateModel03 extends AbstractCalculateModel {
    @Override
    public ChargeCpuModel comput(Date startTime, Date endTime) {
        double price = Double.parseDouble(strates.get("price").toString());
        BigDecimal charges = new BigDecimal(price);
        model.addCharges(charges);
        return model;
    }
}
