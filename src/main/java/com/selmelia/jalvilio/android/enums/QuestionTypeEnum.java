/*
 * Maps each practice question kind to a fixed integer code, a Chinese display label and a group
 * number, and offers static lookups from a code back to its constant or label. The static helpers
 * scan values() in declaration order and stop at the first code match. An unknown code gives null
 * from get and an empty string from getNameValue(int).
 */
package com.selmelia.jalvilio.android.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答练习题型
 */
public enum QuestionTypeEnum {

	/**
	 * 选择题
	 */
	XZT {
		@Override
		public int getValue() {
			return 1;
		}

		@Override
		public String getNameValue() {
			return XZT_TAB;
		}

		@Override
		public int getType() {
			// XZT, TKT and WDT return 0 here, while DC, JZ and KW return 1.
			return 0;
		}
	},

	/**
	 * 填空题
	 */
	TKT {

		@Override
		public int getValue() {
			return 2;
		}

		@Override
		public String getNameValue() {
			return TKT_TAB;
		}

		@Override
		public int getType() {
			return 0;
		}
	},

	/**
	 * 问答题
	 */
	WDT {

		@Override
		public int getValue() {
			return 3;
		}

		@Override
		public String getNameValue() {
			return WDT_TAB;
		}

		@Override
		public int getType() {
			return 0;
		}
	},

	/**
	 * 单词
	 */
	DC {

		@Override
		public int getValue() {
			return 4;
		}

		@Override
		public String getNameValue() {
			return DC_TAB;
		}

		@Override
		public int getType() {
			return 1;
		}
	},

	/**
	 * 句子
	 */
	JZ {

		@Override
		public int getValue() {
			return 5;
		}

		@Override
		public String getNameValue() {
			return JZ_TAB;
		}

		@Override
		public int getType() {
			return 1;
		}
	},
	/**
	 * 课文
	 */
	KW {

		@Override
		public int getValue() {
			return 6;
		}

		@Override
		public String getNameValue() {
			return KW_TAB;
		}

		@Override
		public int getType() {
			return 1;
		}
	};

	/**
	 * The constant bodies above reach these labels from inside methods, where Java allows a
	 * reference to a static field declared further down.
	 */
	private static final String XZT_TAB = "选择题";
	private static final String TKT_TAB = "填空题";
	private static final String WDT_TAB = "问答题";
	private static final String DC_TAB = "单词";
	private static final String JZ_TAB = "句子";
	private static final String KW_TAB = "课文";

	public abstract int getValue();

	public abstract String getNameValue();

	/**
	 * 0:自动批改练习题型
	 * 1：听说题型
	 */
	public abstract int getType();

	/**
	 * Scans all six constants and returns null for codes outside 1 to 6, so callers must
	 * null-check; for example, get(7) gives null.
	 */
	public static QuestionTypeEnum get(int value) {
		for (QuestionTypeEnum qte : QuestionTypeEnum.values()) {
			if (qte.getValue() == value) {
				return qte;
			}
		}

		return null;
	}

	/**
	 * For example, getNameValue(3) returns the WDT label, and getNameValue(0) returns an empty
	 * string.
	 */
	public static String getNameValue(int value) {
		for (QuestionTypeEnum type : values()) {
			if (type.getValue() == value)
				return type.getNameValue();
		}

		return "";
	}

	public static List<Integer> getValueList() {
		// Builds a new list on every call, with the codes in declaration order, here 1, 2, 3, 4,
		// 5, 6.
		List<Integer> list = new ArrayList<Integer>();
		for (QuestionTypeEnum type : values()) {
			list.add(type.getValue());
		}

		return list;
	}
}
