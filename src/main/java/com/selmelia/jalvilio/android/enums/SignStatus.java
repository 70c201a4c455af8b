/*
 * Sign-off state stored as 1 (SIGNED) or 0 (NOT_SIGN); toString returns a Chinese label chosen by
 * that code.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 签收状态
 */
public enum SignStatus {
	SIGNED(1), NOT_SIGN(0);

	private int value;

	private SignStatus(int type) {
		value = type;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Overloads valueOf(String) and maps every code except 1 to NOT_SIGN, so valueOf(5) and
	 * valueOf(-1) both return NOT_SIGN.
	 */
	public static SignStatus valueOf(int signStatus) {
		switch (signStatus) {
			case 0:
				return NOT_SIGN;
			case 1:
				return SIGNED;
			default:
				return NOT_SIGN;
		}
	}

	@Override
	public String toString() {
		switch (value) {
			case 0:
				return "签收";
			case 1:
				return "已签收";
			default:
				return "签收";
		}
	}
}
