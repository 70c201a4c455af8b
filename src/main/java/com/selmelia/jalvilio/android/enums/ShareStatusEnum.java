/*
 * Send states of shared content, each with an integer code and a Chinese label, plus lookups from
 * a code to its constant (null when unknown) or to its label (empty when unknown).
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 学习圈内容分享状态
 *
 */
public enum ShareStatusEnum {

	/**
	 * 发送中...
	 */
	ING {
		@Override
		public int getValue() {
			return 1;
		}

		@Override
		public String getNameValue() {
			return SEND_ING;
		}
	},

	/**
	 * 发送失败
	 */
	FAILURE {
		@Override
		public int getValue() {
			return 2;
		}

		@Override
		public String getNameValue() {
			return SEND_FAILURE;
		}
	},

	/**
	 * 发送成功
	 */
	OLD_SUCCESS {

		@Override
		public int getValue() {
			return 3;
		}

		@Override
		public String getNameValue() {
			return OLD_SEND_SUCCESS;
		}
	},

	/**
	 * 发送成功
	 */
	SUCCESS {

		@Override
		public int getValue() {
			// SUCCESS uses 99, so the codes do not follow declaration order (ING 1, FAILURE 2,
			// OLD_SUCCESS 3, SUCCESS 99, SENSITIVE 4); never derive a code from ordinal().
			return 99;
		}

		@Override
		public String getNameValue() {
			return SEND_SUCCESS;
		}
	},

	/**
	 * 含敏感词发送失败
	 */
	SENSITIVE {

		@Override
		public int getValue() {
			return 4;
		}

		@Override
		public String getNameValue() {
			return SEND_SENSITIVE;
		}
	};

	private static final String SEND_ING = "发送中";
	private static final String SEND_FAILURE = "发送失败";
	/**
	 * OLD_SEND_SUCCESS and SEND_SUCCESS hold the same text, so codes 3 and 99 display identically.
	 */
	private static final String OLD_SEND_SUCCESS = "发送成功";
	private static final String SEND_SUCCESS = "发送成功";
	private static final String SEND_SENSITIVE = "含敏感词发送失败";

	public abstract int getValue();

	public abstract String getNameValue();

	/**
	 * Returns null for any code outside 1, 2, 3, 4 and 99; for example, get(5) gives null.
	 */
	public static ShareStatusEnum get(int value) {
		for (ShareStatusEnum sse : ShareStatusEnum.values()) {
			if (sse.getValue() == value) {
				return sse;
			}
		}

		return null;
	}

	public static String getNameValue(int value) {
		for (ShareStatusEnum type : values()) {
			if (type.getValue() == value)
				return type.getNameValue();
		}

		return "";
	}
}
