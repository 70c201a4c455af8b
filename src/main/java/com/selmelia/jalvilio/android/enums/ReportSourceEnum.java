/*
 * Report sources as codes 1 to 3, each with a Chinese label returned by getName, and no static
 * lookup from a code.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 举报内容来源
 */
public enum ReportSourceEnum {

	// 1-班级圈，2-学习圈，3-公众号消息
	BJQ {

		@Override
		public int getValue() {
			return 1;
		}

		@Override
		public String getName() {
			return BJQ_NAME;
		}
	},

	XXQ {

		@Override
		public int getValue() {
			return 2;
		}

		@Override
		public String getName() {
			return XXQ_NAME;
		}
	},

	GZH {

		@Override
		public int getValue() {
			return 3;
		}

		@Override
		public String getName() {
			return GZH_NAME;
		}
	};

	private static final String BJQ_NAME = "班级圈";
	private static final String XXQ_NAME = "学习圈";
	private static final String GZH_NAME = "公众号消息";

	public abstract int getValue();

	/**
	 * Distinct from Enum.name(), which still yields BJQ, XXQ or GZH.
	 */
	public abstract String getName();
}
