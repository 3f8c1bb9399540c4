/*
 * Base for the charging models. Each subclass reads its parameters from strates, keyed by Strate
 * code, and comput returns the shared model. CaclulateModelFactory creates a subclass, sets
 * strates, sets model's timeLong to the stay's length in ms, and then calls comput. ChargeCpuModel
 * sums in BigDecimal and returns the totals as double and long.
 */
package com.yc.parkcharge2.calculate;

import com.yc.parkcharge2.entity.Strate;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * A charging model: strates holds its parameters (code -> Strate), comput fills model.
 */
public abstract class AbstractCalculateModel {

    protected Map<String, Strate> strates;

    /**
     * There is one result per instance. addCharges adds to it, so a second comput on the same
     * object adds to the first total.
     */
    protected ChargeCpuModel model = new ChargeCpuModel();

    public void setStrates(Map<String, Strate> strates) {
        this.strates = strates;
    }

    public abstract ChargeCpuModel comput(Date startTime, Date endTime);

    /**
     * Result of a computation: the charges and the stay's length in ms.
     */
    public static class ChargeCpuModel {

        /**
         * Both values start at zero, so the first addCharges or addTimeLong gives just the added
         * amount.
         */
        private BigDecimal charges = new BigDecimal(0);

        private BigDecimal timeLong = new BigDecimal(0);

        public void addCharges(BigDecimal charges) {
            this.charges = this.charges.add(charges);
        }

        public void addCharges(double charges) {
            // new BigDecimal(double) keeps the exact binary value, e.g. 0.1 becomes
            // 0.1000000000000000055511151231257827..., not 0.1.
            addCharges(new BigDecimal(charges));
        }

        public void addTimeLong(BigDecimal timeLong) {
            this.timeLong = this.timeLong.add(timeLong);
        }

        public void setTimeLong(BigDecimal timeLong) {
            this.timeLong = timeLong;
        }

        public double getCharges() {
            return charges.doubleValue();
        }

        public long getTimeLong() {
            // longValue drops any fraction, e.g. 90000.7 ms gives 90000.
            return timeLong.longValue();
        }
    }
}
