/*
 * School subjects, each with a zero-padded three-digit string code, a Chinese label and a flag for
 * whether the subject applies to all grades. Lookups run both ways: get and getNameValue(String)
 * go from a code to a constant or label, and getNameVal goes from a label to a constant, each
 * scanning values() in declaration order. toString is overridden to return the label, so
 * concatenation and String.valueOf show the Chinese name while name() still gives the identifier.
 * Unknown input gives null from the constant lookups and an empty string from the label lookup.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 科目类型
 */
public enum SubjectEnum {

	/**
	 * 语文
	 */
	YUWEN {
		@Override
		public String getValue() {
			// Codes are strings, so the leading zeros matter: get("001") finds YUWEN, but get("1")
			// finds nothing.
			return "001";
		}

		@Override
		public String getNameValue() {
			return YUWEN_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			// Only YUWEN, SHUXUE and YINYU return true; every other constant returns false.
			return true;
		}
	},

	/**
	 * 数学
	 */
	SHUXUE {
		@Override
		public String getValue() {
			return "002";
		}

		@Override
		public String getNameValue() {
			return SHUXUE_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return true;
		}
	},

	/**
	 * 英语
	 */
	YINYU {
		@Override
		public String getValue() {
			return "003";
		}

		@Override
		public String getNameValue() {
			return YINYU_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return true;
		}
	},

	/**
	 * 政治
	 */
	ZHENZHI {
		@Override
		public String getValue() {
			return "004";
		}

		@Override
		public String getNameValue() {
			return ZHENZHI_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 历史
	 */
	LISHI {
		@Override
		public String getValue() {
			return "005";
		}

		@Override
		public String getNameValue() {
			return LISHI_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 生物
	 */
	SHENWU {
		@Override
		public String getValue() {
			return "006";
		}

		@Override
		public String getNameValue() {
			return SHENWU_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 地理
	 */
	DILI {
		@Override
		public String getValue() {
			return "007";
		}

		@Override
		public String getNameValue() {
			return DILI_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 物理
	 */
	WULI {
		@Override
		public String getValue() {
			return "008";
		}

		@Override
		public String getNameValue() {
			return WULI_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 化学
	 */
	HUAXUE {
		@Override
		public String getValue() {
			return "009";
		}

		@Override
		public String getNameValue() {
			return HUAXUE_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 信息技术
	 */
	XINXI {
		@Override
		public String getValue() {
			return "010";
		}

		@Override
		public String getNameValue() {
			return XINXI_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 体育
	 */
	TIYU {
		@Override
		public String getValue() {
			return "011";
		}

		@Override
		public String getNameValue() {
			return TIYU_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 美术
	 */
	MEISHU {
		@Override
		public String getValue() {
			return "012";
		}

		@Override
		public String getNameValue() {
			return MEISHU_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 音乐
	 */
	YINYUE {
		@Override
		public String getValue() {
			return "013";
		}

		@Override
		public String getNameValue() {
			return YINYUE_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 科学
	 */
	KEXUE {
		@Override
		public String getValue() {
			return "014";
		}

		@Override
		public String getNameValue() {
			return KEXUE_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 心理健康
	 */
	XLJK {
		@Override
		public String getValue() {
			return "015";
		}

		@Override
		public String getNameValue() {
			return XLJK_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	/**
	 * 思想品德
	 */
	SXPD {
		@Override
		public String getValue() {
			return "016";
		}

		@Override
		public String getNameValue() {
			return SXPD_MODEL;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	},

	OTHER_NAME {
		@Override
		public String getValue() {
			// OTHER_NAME jumps to "100" instead of continuing the sequence, so the codes "017" to
			// "099" belong to no constant.
			return "100";
		}

		@Override
		public String getNameValue() {
			return OTHER;
		}

		@Override
		public boolean isAllGrade() {
			return false;
		}
	};

	private static final String YUWEN_MODEL = "语文";
	private static final String SHUXUE_MODEL = "数学";
	private static final String YINYU_MODEL = "英语";
	private static final String ZHENZHI_MODEL = "政治";
	private static final String LISHI_MODEL = "历史";
	private static final String SHENWU_MODEL = "生物";
	private static final String DILI_MODEL = "地理";
	private static final String WULI_MODEL = "物理";
	private static final String HUAXUE_MODEL = "化学";
	private static final String XINXI_MODEL = "信息技术";
	private static final String TIYU_MODEL = "体育";
	private static final String MEISHU_MODEL = "美术";
	private static final String YINYUE_MODEL = "音乐";
	private static final String KEXUE_MODEL = "科学";
	private static final String XLJK_MODEL = "心理健康";
	private static final String SXPD_MODEL = "思想品德";
	private static final String OTHER = "其他";

	/**
	 * Codes must stay unique, since get and getNameValue(String) stop at the first match.
	 */
	public abstract String getValue();

	/**
	 * Labels must also stay unique for getNameVal to return the intended constant.
	 */
	public abstract String getNameValue();

	public abstract boolean isAllGrade();

	/**
	 * Calls equals on the stored code, so a null argument matches nothing and returns null.
	 */
	public static SubjectEnum get(String value) {
		for (SubjectEnum se : SubjectEnum.values()) {
			if (se.getValue().equals(value)) {
				return se;
			}
		}

		return null;
	}

	/**
	 * Any implicit string conversion shows the label; code that needs the constant identifier must
	 * call name().
	 */
	@Override
	public String toString() {
		return getNameValue();
	}

	/**
	 * For example, getNameValue("008") returns the WULI label, while getNameValue("8") returns an
	 * empty string.
	 */
	public static String getNameValue(String value) {
		for (SubjectEnum type : values()) {
			if (type.getValue().equals(value))
				return type.getNameValue();
		}

		return "";
	}

	/**
	 * Reverse lookup by exact label text; a code string such as "001" returns null here, and so
	 * does null input.
	 */
	public static SubjectEnum getNameVal(String value) {
		for (SubjectEnum se : SubjectEnum.values()) {
			if (se.getNameValue().equals(value)) {
				return se;
			}
		}

		return null;
	}
}
