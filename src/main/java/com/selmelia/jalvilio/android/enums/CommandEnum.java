/*
 * Enumerates commands, each paired with an int value and a description string returned by
 * getNameValue. There is no lookup from value to constant here, so callers compare getValue
 * results themselves. Values are unique but skip 4, so they match ordinal() only for the first
 * four constants.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 刷新命令枚举类
 * 
 */
public enum CommandEnum {
    ALL_NEW {
            @Override
            public int getValue() {
                return 0;
            }

            @Override
            public String getNameValue() {
                return ALL_NEW_TYPE;
            }
        },
    MSG_NEW {
            @Override
            public int getValue() {
                return 1;
            }

            @Override
            public String getNameValue() {
                return MSG_NEW_TYPE;
            }
        },
    STUDY_NEW {
            @Override
            public int getValue() {
                return 2;
            }

            @Override
            public String getNameValue() {
                return STUDY_NEW_TYPE;
            }
        },
    CONTACT_NEW {
            @Override
            public int getValue() {
                return 3;
            }

            @Override
            public String getNameValue() {
                return CONTACT_NEW_TYPE;
            }
        },
    /**
     * No constant uses 4, so from here on each value is one more than the ordinal: MY_INFO has
     * ordinal 4 and value 5, and CHECK_FRIEND has ordinal 22 and value 23. Code must use getValue,
     * not ordinal(), to get these numbers.
     */
    MY_INFO {
            @Override
            public int getValue() {
                return 5;
            }

            @Override
            public String getNameValue() {
                return MY_INFO_TYPE;
            }
        },
    MY_INTEGRA {
            @Override
            public int getValue() {
                return 6;
            }

            @Override
            public String getNameValue() {
                return MY_INTEGRA_TYPE;
            }
        },
    /**
     * SOCKET_READY and SOCKET_ERROR, values 7 and 8, share one value space with the other
     * commands, so a received number is told apart only by comparing it with these getValue
     * results.
     */
    SOCKET_READY {
            @Override
            public int getValue() {
                return 7;
            }

            @Override
            public String getNameValue() {
                return SOCKET_READY_TYPE;
            }
        },
    SOCKET_ERROR {
            @Override
            public int getValue() {
                return 8;
            }

            @Override
            public String getNameValue() {
                return SOCKET_ERROR_TYPE;
            }
        },
    MSG_SUBSCRIPTION {
            @Override
            public int getValue() {
                return 9;
            }

            @Override
            public String getNameValue() {
                return MSG_SUBSCRIPTION_TYPE;
            }
        },
    MSG_MSGLIST {
            @Override
            public int getValue() {
                return 10;
            }

            @Override
            public String getNameValue() {
                return MSG_MSGLIST_TYPE;
            }
        },
    EXIT {
            @Override
            public int getValue() {
                return 11;
            }

            @Override
            public String getNameValue() {
                return EXIT_TYPE;
            }
        },
    /**
     * CONTACT_CLASS_RELOAD (12) and CONTACT_FRIEND_RELOAD (13) are separate from CONTACT_NEW (3),
     * so a handler for one of these values does not cover the others.
     */
    CONTACT_CLASS_RELOAD {
            @Override
            public int getValue() {
                return 12;
            }

            @Override
            public String getNameValue() {
                return CONTACT_CLASS_RELOAD_TYPE;
            }
        },
    CONTACT_FRIEND_RELOAD {
            @Override
            public int getValue() {
                return 13;
            }

            @Override
            public String getNameValue() {
                return CONTACT_FRIEND_RELOAD_TYPE;
            }
        },
    REFRESH_SKIN {
            @Override
            public int getValue() {
                return 14;
            }

            @Override
            public String getNameValue() {
                return REFRESH_SKIN_TYPE;
            }
        },
    REFRESH_NOTICE {
            @Override
            public int getValue() {
                return 15;
            }

            @Override
            public String getNameValue() {
                return REFRESH_NOTICE_TYPE;
            }
        },
    /**
     * REFRESH_NOTICE2 has its own value, 16, separate from REFRESH_NOTICE's 15, so code matching
     * one value does not react to the other.
     */
    REFRESH_NOTICE2 {
            @Override
            public int getValue() {
                return 16;
            }

            @Override
            public String getNameValue() {
                return REFRESH_NOTICE2_TYPE;
            }
        },
    /**
     * From here on the description constants stop following the CONSTANT_TYPE naming, so the
     * string behind each command must be found from its getNameValue body rather than by name.
     */
    REFRESH_FRAGMENT5_WORD {
            @Override
            public int getValue() {
                return 17;
            }

            @Override
            public String getNameValue() {
                return REFRESH_WORK_WORD;
            }
        },
    /**
     * DUBAN_PENDING through FORWORD_PENDING take the consecutive values 18 to 21, and each returns
     * its own list description constant.
     */
    DUBAN_PENDING {
            @Override
            public int getValue() {
                return 18;
            }

            @Override
            public String getNameValue() {
                return DUBAN_LIST;
            }
        },
    YUEBAN_PENDING {
        @Override
        public int getValue() {
            return 19;
        }

        @Override
        public String getNameValue() {
            return YUEBAN_LIST;
        }
    },
    SIGN_PENDING {
        @Override
        public int getValue() {
            return 20;
        }

        @Override
        public String getNameValue() {
            return SIGN_LIST;
        }
    },
    FORWORD_PENDING {
        @Override
        public int getValue() {
            return 21;
        }

        @Override
        public String getNameValue() {
            return FORWORD_LIST;
        }
    },
    WORK_NEW {
        @Override
        public int getValue() {
            return 22;
        }

        @Override
        public String getNameValue() {
            return WORK_LIST;
        }
    },CHECK_FRIEND {
        @Override
        public int getValue() {
            return 23;
        }

        @Override
        public String getNameValue() {
            return CHECK_FRIEND_LIST;
        }
    };

    /**
     * Each constant must override both abstract methods; a constant without either fails to
     * compile.
     */
    public abstract String getNameValue();

    public abstract int getValue();

    /**
     * Descriptions are private and reached only through getNameValue; they are read at call time,
     * so declaring them after the constants works.
     */
    private static final String ALL_NEW_TYPE = "刷新全部页脚数字";
    private static final String MSG_NEW_TYPE = "刷新页脚消息数";
    private static final String STUDY_NEW_TYPE = "刷新页脚学习宝数";
    private static final String CONTACT_NEW_TYPE = "刷新页脚通讯录数";
    private static final String MY_INFO_TYPE = "刷新我的信息";
    private static final String MY_INTEGRA_TYPE = "刷新我的积分等级";
    private static final String SOCKET_READY_TYPE = "socket连接成功";
    private static final String SOCKET_ERROR_TYPE = "socket连接失败";
    private static final String MSG_SUBSCRIPTION_TYPE = "消息页公众号";
    private static final String MSG_MSGLIST_TYPE = "刷新消息页消息列表";
    private static final String EXIT_TYPE = "应用程序返回退出";
    private static final String CONTACT_CLASS_RELOAD_TYPE = "刷新通讯录班级";
    private static final String CONTACT_FRIEND_RELOAD_TYPE = "刷新通讯录好友";
    private static final String REFRESH_SKIN_TYPE = "刷新页脚皮肤";
    private static final String REFRESH_NOTICE_TYPE = "刷新公告";
    private static final String REFRESH_NOTICE2_TYPE = "切换账号时刷新公告";
    private static final String REFRESH_WORK_WORD = "刷新工作页脚红点";
    private static final String DUBAN_LIST = "刷新督办列表";
    private static final String YUEBAN_LIST = "刷新阅办列表";
    private static final String SIGN_LIST = "刷新签收列表";
    private static final String FORWORD_LIST = "刷新转发列表";
    private static final String WORK_LIST = "工作红点";
    private static final String CHECK_FRIEND_LIST = "检查好友变更";
}
