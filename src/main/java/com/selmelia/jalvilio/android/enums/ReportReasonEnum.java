/*
 * Report reasons as codes 1 to 5, each with a Chinese label; the enum has no static lookup from a
 * code to a constant.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 举报内容原因
 */
public enum ReportReasonEnum {
	// 1-色情暴力，2-广告营销，3-政治谣言，4-恶意谩骂， 5-其他
	SQBL {
		@Override
		public int getValue() {
			return 1;
		}

		@Override
		public String getName() {
			return SQBL_NAME;
		}
	},

	GGYX {
		@Override
		public int getValue() {
			return 2;
		}

		@Override
		public String getName() {
			return GGYX_NAME;
		}
	},

	ZZYY {
		@Override
		public int getValue() {
			return 3;
		}

		@Override
		public String getName() {
			return ZZYY_NAME;
		}
	},

	EYMM {
		@Override
		public int getValue() {
			return 4;
		}

		@Override
		public String getName() {
			return EYMM_NAME;
		}
	},

	QT {
		@Override
		public int getValue() {
			return 5;
		}

		@Override
		public String getName() {
			return QT_NAME;
		}
	};

	private static final String SQBL_NAME = "色情暴力";
	private static final String GGYX_NAME = "广告营销";
	private static final String ZZYY_NAME = "政治谣言";
	private static final String EYMM_NAME = "恶意谩骂";
	private static final String QT_NAME = "其他";

	public abstract int getValue();

	/**
	 * getName is a method separate from the final Enum.name(): name() still returns the identifier
	 * such as SQBL, while getName returns the label.
	 */
	public abstract String getName();

}
