/*
 * Enumerates payment types, each pairing a string code with an int amount, and getInstance maps a
 * code back to its constant.
 */
package com.yc.parkcharge2.common;

/**
 * 支付方式枚举
 */
public enum PayType {

	//0:初次交费,1:月租车交费,3:包年车交费,5:临时消费
	FIRST("0", 10),
	MONTH("1", 50),
	YEAR("3", 480),
	ONECE("5", 1200);

	private String code;
	private int pays;

	PayType(String code, int pays) {
		this.code = code;
		this.pays = pays;
	}

	public String getCode() {
		return code;
	}

	public int getPays() {
		return pays;
	}
	/**
	 * Returns null for a null or unmatched code.
	 */
	public static PayType getInstance(String code) {
		PayType type = null;
		if (FIRST.code.equals(code)) {
			type = FIRST;
		} else if (MONTH.code.equals(code)) {
			type = MONTH;
		} else if (YEAR.code.equals(code)) {
			type = YEAR;
		} else if (ONECE.code.equals(code)) {
			type = ONECE;
		}
		return type;
	}

}
