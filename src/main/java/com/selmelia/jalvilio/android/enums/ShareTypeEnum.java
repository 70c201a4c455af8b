/*
 * Kinds of shared content, with codes 1 to 9 in declaration order, each paired with a Chinese
 * label. get and getNameValue(int) map a code back by scanning values() and stopping at the first
 * match. An unknown code gives null from get and an empty string from the label lookup.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 学习圈内容分享类型
 */
public enum ShareTypeEnum {

	/** 分享 */
	SHARE {

		@Override
		public int getValue() {
			return 1;
		}

		@Override
		public String getNameValue() {
			return SHARE_TYPE;
		}
	},

	/** 通知 */
	NOTICE {

		@Override
		public int getValue() {
			return 2;
		}

		@Override
		public String getNameValue() {
			return NOTICE_TYPE;
		}
	},

	/** 评论 */
	COMMENT {

		@Override
		public int getValue() {
			return 3;
		}

		@Override
		public String getNameValue() {
			return COMMENT_TYPE;
		}
	},

	/** 赞 */
	PRAISE {
		@Override
		public int getValue() {
			return 4;
		}

		@Override
		public String getNameValue() {
			return PRAISE_TYPE;
		}
	},

	/** 图说 */
	TEW {
		@Override
		public int getValue() {
			return 5;
		}

		@Override
		public String getNameValue() {
			return TEW_TYPE;
		}
	},

	/** 文档 */
	DOC {
		@Override
		public int getValue() {
			return 6;
		}

		@Override
		public String getNameValue() {
			return DOC_TYPE;
		}
	},

	WEB {
		@Override
		public int getValue() {
			return 7;
		}

		@Override
		public String getNameValue() {
			return WEB_TYPE;
		}
	},

	VIDEO {
		@Override
		public int getValue() {
			return 8;
		}

		@Override
		public String getNameValue() {
			return VIDEO_TYPE;
		}
	},

	VOTE {
		@Override
		public int getValue() {
			return 9;
		}

		@Override
		public String getNameValue() {
			return VOTE_TYPE;
		}
	};

	private static final String SHARE_TYPE = "分享";
	private static final String NOTICE_TYPE = "通知";
	private static final String COMMENT_TYPE = "评论";
	private static final String PRAISE_TYPE = "赞";
	private static final String TEW_TYPE = "图说";// 图说，文档，网页，小视频。投票
	private static final String DOC_TYPE = "文档";// 图说，文档，网页，小视频。投票
	private static final String WEB_TYPE = "网页";// 图说，文档，网页，小视频。投票
	private static final String VIDEO_TYPE = "小视频";
	private static final String VOTE_TYPE = "投票";

	/**
	 * Each constant's code must stay unique, because both static lookups below return the first
	 * match in declaration order.
	 */
	public abstract int getValue();

	public abstract String getNameValue();
	/**
	 * Returns the first constant with the given code, or null when none matches; for example,
	 * get(10) is null.
	 */
	public static ShareTypeEnum get(int value) {
		for (ShareTypeEnum ste : ShareTypeEnum.values()) {
			if (ste.getValue() == value) {
				return ste;
			}
		}

		return null;
	}

	/**
	 * For example, getNameValue(4) gives the PRAISE label, and getNameValue(0) gives an empty
	 * string.
	 */
	public static String getNameValue(int value) {
		for (ShareTypeEnum type : values()) {
			if (type.getValue() == value)
				return type.getNameValue();
		}

		return "";
	}
}
