/*
 * Maps subscription message types to fixed integer codes and to display labels. Each constant
 * supplies its own code and label through constant-specific bodies. The two static lookups turn a
 * stored integer back into a constant or a label by scanning values(). Codes run 0 to 9 plus 11,
 * and no constant carries 10.
 */
package com.selmelia.jalvilio.android.enums;

public enum SubscriptionTypeEnum {
    MOREN {
        public int getValue() {
            return 0;
        }

        public String getNameValue() {
            return MOREN_STATUS;
        }
    },
    WENZI {
        public int getValue() {
            return 1;
        }

        public String getNameValue() {
            return WENZI_STATUS;
        }
    },
    TUPIAN {
        public int getValue() {
            return 2;
        }

        public String getNameValue() {
            return TUPIAN_STATUS;
        }
    },
    TUWEN {
        public int getValue() {
            return 3;
        }

        public String getNameValue() {
            return TUWEN_STATUS;
        }
    },
    SHIPU {
        public int getValue() {
            return 4;
        }

        public String getNameValue() {
            return SHIPU_STATUS;
        }
    },
    NEWMSG {
        public int getValue() {
            return 5;
        }

        public String getNameValue() {
            return NEWMSG_STATUS;
        }
    },
    DOC {
        public int getValue() {
            return 6;
        }

        public String getNameValue() {
            return DOC_STATUS;
        }
    },
    HTML {
        public int getValue() {
            return 7;
        }

        public String getNameValue() {
            return HTML_STATUS;
        }
    },
    CUSTOMLINK {
        public int getValue() {
            return 8;
        }

        public String getNameValue() {
            return CUSTOMLINK_STATUS;
        }
    },
    TOACTIVITY {
        public int getValue() {
            return 9;
        }

        public String getNameValue() {
            return TOACTIVITY_STATUS;
        }
    },

    /**
     * Takes code 11, not 10, so a lookup of 10 matches nothing and falls through to each lookup's
     * default.
     */
    NOTICEMSG {
        public int getValue() {
            return 11;
        }

        public String getNameValue() {
            return NOTICEMSG_STATUS;
        }
    };

    /**
     * Every constant must override both abstract methods, so adding a type means giving it a new,
     * unique code and a label field.
     */
    public abstract int getValue();

    public abstract String getNameValue();

    /**
     * Scans constants in declaration order and returns the first whose code matches. Unknown codes
     * fall back to MOREN rather than null, e.g. get(10) returns MOREN and get(11) returns
     * NOTICEMSG.
     */
    public static SubscriptionTypeEnum get(int value) {
        for(SubscriptionTypeEnum ste : SubscriptionTypeEnum.values()) {
            if(ste.getValue() == value) {
                return ste;
            }
        }

        return MOREN;
    }

    /**
     * Unlike get, an unmatched code yields an empty string, not the MOREN label: getNameValue(10)
     * returns "" while getNameValue(0) returns the MOREN label.
     */
    public static String getNameValue(int value) {
        for (SubscriptionTypeEnum subscriptionTypeEnum : SubscriptionTypeEnum.values()) {
            if(subscriptionTypeEnum.getValue() == value) {
                return subscriptionTypeEnum.getNameValue();
            }
        }
        return "";
    }

    /**
     * The labels can sit below the constants because the constant bodies only read them when
     * called, after the enum is initialized.
     */
    private static final String MOREN_STATUS = "默认";
    private static final String WENZI_STATUS = "文字";
    private static final String TUPIAN_STATUS = "图片";
    private static final String TUWEN_STATUS = "图文";
    private static final String SHIPU_STATUS = "食谱";
    private static final String NEWMSG_STATUS = "欢迎消息";
    private static final String DOC_STATUS = "文档";
    private static final String HTML_STATUS = "html";
    private static final String CUSTOMLINK_STATUS = "自定义链接";
    private static final String TOACTIVITY_STATUS = "内部Activity";
    private static final String NOTICEMSG_STATUS = "系统通知、应用通知";
}
