/*
 * Two recommendation kinds, each with an integer code (1 or 2) and a Chinese label, plus a lookup
 * from a code to its label.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 推荐的类型
 */
public enum RecommendEnum {
	APP {
		@Override
		public int getValue() {
			return 1;
		}

		@Override
		public String getNameValue() {
			return APP_TYPE;
		}
	},

	PUBLIC {
		@Override
		public int getValue() {
			return 2;
		}

		@Override
		public String getNameValue() {
			return PUBLIC_TYPE;
		}
	};
	
	private static final String APP_TYPE = "APP应用推荐";
	private static final String PUBLIC_TYPE = "公众号推荐";
	

	public abstract int getValue();

	public abstract String getNameValue();

	/**
	 * Any code other than 1 or 2 returns an empty string rather than null.
	 */
	public static String getNameValue(int value) {
		for (RecommendEnum type : values()) {
			if (type.getValue() == value)
				return type.getNameValue();
		}

		return "";
	}
}
