/*
 * Calculates a parking fee from the rate settings in strates and accumulates time and charges into
 * model. comput loads the settings through init, then comput2 deducts the free period and either
 * bills whole time units at price1 or, when ck_two is not "0", passes the rest to computMuti.
 * computMuti splits a span at each midnight and, within each day, bills the part inside the
 * startTime1–endTime1 window at price1 and the rest at price2.
 */
package com.yc.parkcharge2.calculate;

import com.yc.parkcharge2.util.DateTimeUtil;

import java.math.BigDecimal;
import java.util.Date;

public class CaclulateModel08 extends AbstractCalculateModel {

	/**
	 * 免费时长，单位：毫秒
	 */
	BigDecimal freeLong = null;
	/**
	 * 单价1
	 */
	double price1 = 0;

	/**
	 * 特殊计费区间1开始时间
	 */
	String startTime1 = "", endTime1 = "";

	/**
	 * 是否启用多时间点计费
	 */
	String ckTwo = "0";

	/**
	 * 单价2
	 */
	double price2 = 0;

	/**
	 * 当前收费标准参数
	 */
	String time_long1, time_long2;

	private BigDecimal sumLong = new BigDecimal(0);

	public void init() {
		if (strates != null) {
			// free_long is read in minutes, and multiplying by 60000 gives milliseconds, so 15
			// becomes 900000.
			freeLong = new BigDecimal(strates.get("free_long").getValue()).multiply(new BigDecimal(60000));
			price1 = Double.parseDouble(strates.get("price1").getValue());
			startTime1 = strates.get("startTime1").getValue();
			endTime1 = strates.get("endTime1").getValue();
			time_long1 = strates.get("time_long1").getValue();
			ckTwo = strates.get("ck_two").getValue();
			price2 = Double.parseDouble(strates.get("price2").getValue());
			time_long2 = strates.get("time_long2").getValue();
		}
		// Resets the model's accumulated duration, so each comput call starts from zero time.
		model.setTimeLong(new BigDecimal(0));
	}

	@Override
	public ChargeCpuModel comput(Date startTime, Date endTime) {

		init();

		return comput2(startTime, endTime);
	}

	public ChargeCpuModel comput2(Date startTime, Date endTime) {
		 
		// A zero or negative span adds nothing and returns model unchanged.
		long timeLong = endTime.getTime() - startTime.getTime();
		if (timeLong > 0) {
			BigDecimal temp = new BigDecimal(timeLong);

			model.addTimeLong(temp);
			temp = temp.subtract(freeLong);
			if (temp.compareTo(new BigDecimal(0)) > 0) {
				if ("0".equals(ckTwo)) {

					// The remaining milliseconds are divided into units of time_long1 minutes,
					// rounded up: 61 minutes with time_long1 = 30 gives 3 units, each charged at
					// price1.
					temp = temp.divide(new BigDecimal(60000 * Integer.parseInt(time_long1)), 0, BigDecimal.ROUND_UP);
					if (temp.compareTo(new BigDecimal(0)) > 0) {
						model.addCharges(temp.multiply(new BigDecimal(price1)));
					} else {
						model.addCharges(price1);
					}
				} else {
					// Multi-rate billing starts after the free period, so the free time is not
					// priced.
					Date startTemp = new Date(startTime.getTime() + freeLong.longValue());
					computMuti(startTemp, endTime, true);
				}
			} else {
				model.addCharges(new BigDecimal(0));
			}

		}

		return model;
	}

	private void computMuti(Date startTime, Date endTime, boolean first) {
		String startStr = DateTimeUtil.formatDate(startTime);

		// If the span runs past 23:59:59 of its start day, it is billed up to that second and the
		// rest restarts one second later at the next midnight, day after day.
		Date tempEnd = DateTimeUtil.parseDateTime(startStr + " 23:59:59");
		if (endTime.compareTo(tempEnd) == 1) {
			// 跨天时按天拆分计算
			Date newStart = new Date(tempEnd.getTime() + 1000);
			computMuti(startTime, tempEnd, first);
			computMuti(newStart, endTime, false);
		} else {
			Date tempStart1 = DateTimeUtil.parseDateTime(startStr + " " + startTime1 + ":00");
			// The window end takes :59 seconds, so its last minute counts as inside the window.
			Date tempEnd1 = DateTimeUtil.parseDateTime(startStr + " " + endTime1 + ":59");
			long temp;
			BigDecimal timeLong;
			// Start inside the window, bounds included: price1 applies up to the end or the window
			// end, then price2 to any time after the window.
			if ((startTime.compareTo(tempStart1) != -1) && (startTime.compareTo(tempEnd1) != 1)) {
				if (endTime.compareTo(tempEnd1) != 1) {
					// 起始时间均在费率1时间段内
					temp = endTime.getTime() - startTime.getTime();
					timeLong = new BigDecimal(temp).divide(new BigDecimal(60000 * Integer.parseInt(time_long1)), 0,
							BigDecimal.ROUND_UP);
					if (timeLong.compareTo(new BigDecimal(0)) > 0) {
						model.addCharges(timeLong.multiply(new BigDecimal(price1)));
					}
				} else {
					// 开始时间在费率1时间段内
					temp = tempEnd1.getTime() - startTime.getTime();
					timeLong = new BigDecimal(temp).divide(new BigDecimal(60000 * Integer.parseInt(time_long1)), 0,
							BigDecimal.ROUND_UP);
					if (timeLong.compareTo(new BigDecimal(0)) > 0) {
						model.addCharges(timeLong.multiply(new BigDecimal(price1)));
					}

					temp = endTime.getTime() - tempEnd1.getTime();
					timeLong = new BigDecimal(temp).divide(new BigDecimal(60000 * Integer.parseInt(time_long2)), 0,
							BigDecimal.ROUND_UP);
					if (timeLong.compareTo(new BigDecimal(0)) > 0) {
						model.addCharges(timeLong.multiply(new BigDecimal(price2)));
					}
				}
			} else if (((startTime.before(tempStart1)) && (endTime.before(tempStart1)))
					|| ((startTime.after(tempEnd1)) && (endTime.after(tempEnd1)))) {
				// 停留时间均在费率2时间段内
				temp = endTime.getTime() - startTime.getTime();

				// A span lying wholly before the window or wholly after it is billed only at
				// price2.
				timeLong = new BigDecimal(temp).divide(new BigDecimal(60000 * Integer.parseInt(time_long2)), 0,
						BigDecimal.ROUND_UP);
				if (timeLong.compareTo(new BigDecimal(0)) > 0) {
					model.addCharges(timeLong.multiply(new BigDecimal(price2)));
				}
			} else {

				// 开始时间在费率2时间段内
				temp = tempStart1.getTime() - startTime.getTime();
				// Start before the window and end at or after its start: the lead-in is billed at
				// price2, then the window part, up to the earlier of end and window end, at
				// price1.
				timeLong = new BigDecimal(temp).divide(new BigDecimal(60000 * Integer.parseInt(time_long2)), 0,
						BigDecimal.ROUND_UP);
				if (timeLong.compareTo(new BigDecimal(0)) > 0) {
					model.addCharges(timeLong.multiply(new BigDecimal(price2)));
				}

				temp = (endTime.before(tempEnd1) ? endTime : tempEnd1).getTime() - tempStart1.getTime();
				timeLong = new BigDecimal(temp).divide(new BigDecimal(60000 * Integer.parseInt(time_long1)), 0,
						BigDecimal.ROUND_UP);
				if (timeLong.compareTo(new BigDecimal(0)) > 0) {
					model.addCharges(timeLong.multiply(new BigDecimal(price1)));
				}

				// When the stay ends inside the window this difference is negative, the rounded
				// units are not positive, and no price2 charge is added.
				temp = endTime.getTime() - tempEnd1.getTime();
				timeLong = new BigDecimal(temp).divide(new BigDecimal(60000 * Integer.parseInt(time_long2)), 0,
						BigDecimal.ROUND_UP);
				if (timeLong.compareTo(new BigDecimal(0)) > 0) {
					model.addCharges(timeLong.multiply(new BigDecimal(price2)));
				}
			}
		}

	}

}
