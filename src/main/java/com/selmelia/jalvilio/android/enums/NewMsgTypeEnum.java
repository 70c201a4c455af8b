/*
 * Maps integer message-type codes to constants and to Chinese display names, and every constant
 * overrides the two abstract methods to give its own code and name. The static get and
 * getNameValue(int) turn a code back into a constant or a name by scanning values() in declaration
 * order and comparing codes. Codes run from -1 to 10, and no constant uses 7.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 消息类型枚举值
 * */ 
public enum  NewMsgTypeEnum {
	
	/**
	 * The only negative code, and the only constant that returns a literal here instead of one of
	 * the shared name fields below.
	 */
	LOCAL_REFRESH {
		@Override
		public int getValue() {
			return -1;
		}
		@Override
		public String getNameValue() {
			return "本地刷新";
		}
	},
	
	BANJIQUAN {
		@Override
		public int getValue() {
			return 0;
		}
		@Override
		public String getNameValue() {
			return BANJIQUAN_STATUS;
		}
	},
	
	PERSON {
		@Override
		public int getValue() {
			return 1;
		}
		@Override
		public String getNameValue() {
			return PERSON_STATUS;
		}
	},
	
	GROUP {
		@Override
		public int getValue() {
			return 2;
		}
		@Override
		public String getNameValue() {
			return GROUP_STATUS;
		}
	},
	
	REPORT {
		@Override
		public int getValue() {
			return 3;
		}
		@Override
		public String getNameValue() {
			return REPORT_STATUS;
		}
	},
	SUBSCRIPTION {
		@Override
		public int getValue() {
			return 4;
		}
		@Override
		public String getNameValue() {
			return SUBSCRIPTION_STATUS;
		}
		
	},
	
	ATTENDANCE {
		@Override
		public int getValue() {
			return 5;
		}
		@Override
		public String getNameValue() {
			return ATTENDANCE_STATUS;
		}
		
	},
	NOTICE {
        @Override
        public int getValue() {
            return 6;
        }

        @Override
        public String getNameValue() {
            return SCHOOL_NOTICE;
        }
        
    },
    /**
     * The codes jump from 6 to 8, so a lookup of 7 matches nothing.
     */
    SYS_NOTICE {
        @Override
        public int getValue() {
            return 8;
        }

        @Override
        public String getNameValue() {
            return SYSTEM_NOTICE;
        }
        
    },
    APP_NOTICE {
        @Override
        public int getValue() {
            return 9;
        }

        @Override
        public String getNameValue() {
            return APPLICATION_NOTICE;
        }
        
    },
    CIRCLE_ENTRANCE {
        @Override
        public int getValue() {
            return 10;
        }

        @Override
        public String getNameValue() {
            return CIRCLE_ENTRANCE_NAME;
        }
        
    }
    ;
	
    /**
     * Display names returned by the constant bodies, which read them only when getNameValue is
     * called.
     */
    private final static String BANJIQUAN_STATUS = "班级圈";
    private final static String PERSON_STATUS = "单聊";
    private final static String GROUP_STATUS = "群聊";
    private final static String REPORT_STATUS = "成绩单";
    private final static String SUBSCRIPTION_STATUS = "公众号";
    private final static String ATTENDANCE_STATUS = "考勤";
    private final static String SCHOOL_NOTICE = "学校通知";
    private final static String SYSTEM_NOTICE = "系统消息";
    private final static String APPLICATION_NOTICE = "应用消息";
    private final static String CIRCLE_ENTRANCE_NAME = "圈子入口";
	
	public abstract int getValue();
	public abstract String getNameValue();
	
	/**
	 * Linear scan over the array from values(). Codes are unique, so the first match is the only
	 * one. Returns null for unused codes such as 7 or 11, so callers must check the result before
	 * dereferencing it.
	 */
	public static NewMsgTypeEnum get(int value){
		
		NewMsgTypeEnum[] nmtes = NewMsgTypeEnum.values();
		for (NewMsgTypeEnum nmte : nmtes) {
			if(nmte.getValue()==value){
				return nmte;
			}
		}
		return null;
	}
	
	/**
	 * Same scan as get, but it returns the display name, and an empty string instead of null when
	 * no constant has the code, e.g. for 7.
	 */
	public static String getNameValue(int value){
        
        NewMsgTypeEnum[] nmtes = NewMsgTypeEnum.values();
        for (NewMsgTypeEnum nmte : nmtes) {
            if(nmte.getValue()==value){
                return nmte.getNameValue();
            }
        }
        return "";
    }
	
}
