/*
 * Attendance result codes 1 to 5, each tied to a Chinese label. One lookup goes from a code to its
 * constant and gives null when the code is unknown; the other goes from a code to its label and
 * gives an empty string when the code is unknown.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 考勤结果状态
 *
 */
public enum RecordFlagEnum {

	/**
	 * 正常
	 */
	JXZC {
		@Override
		public int getValue() {
			return 1;
		}

		@Override
		public String getNameValue() {
			return JXZC_DES;
		}
	},

	/**
	 * 迟到
	 */
	JXCD {

		@Override
		public int getValue() {
			return 2;
		}

		@Override
		public String getNameValue() {
			return JXCD_DES;
		}
	},

	/**
	 * 未打卡
	 */
	WSK {

		@Override
		public int getValue() {
			return 3;
		}

		@Override
		public String getNameValue() {
			return WSK_DES;
		}
	},

	/**
	 * 早退
	 */
	LSZT {

		@Override
		public int getValue() {
			return 4;
		}

		@Override
		public String getNameValue() {
			return LSZT_DES;
		}
	},

	/**
	 * 正常
	 */
	LSZC {

		@Override
		public int getValue() {
			return 5;
		}

		@Override
		public String getNameValue() {
			return LSZC_DES;
		}
	};

	/**
	 * JXZC_DES and LSZC_DES hold the same text, so getNameValue(1) and getNameValue(5) return
	 * identical labels; tell those two apart by code or constant, never by label.
	 */
	private static final String JXZC_DES = "正常";
	private static final String JXCD_DES = "迟到";
	private static final String WSK_DES = "未打卡";
	private static final String LSZT_DES = "早退";
	private static final String LSZC_DES = "正常";

	public abstract int getValue();

	public abstract String getNameValue();

	/**
	 * Returns the first constant whose code equals the argument; for example, get(4) is LSZT and
	 * get(0) is null.
	 */
	public static RecordFlagEnum get(int value) {
		for (RecordFlagEnum rfe : RecordFlagEnum.values()) {
			if (rfe.getValue() == value) {
				return rfe;
			}
		}

		return null;
	}

	public static String getNameValue(int value) {
		for (RecordFlagEnum type : values()) {
			if (type.getValue() == value)
				return type.getNameValue();
		}

		return "";
	}
}
