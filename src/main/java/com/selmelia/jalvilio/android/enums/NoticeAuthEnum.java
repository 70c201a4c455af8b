/*
 * Gives each notice permission or recipient-scope option a string code and a Chinese label through
 * per-constant overrides of getValue and getName. There is no reverse lookup, so callers compare
 * codes against getValue().
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 新版通知使用参数
 * */
public enum  NoticeAuthEnum {
    /**
     * WRITE and DELETE use the codes 99 and 98, set apart from the scope codes 1, 3, 6, 7 and 9
     * used by the other constants.
     */
    WRITE {
        @Override
        public String getValue() {
            return "99";
        }
        
        // Lacks @Override but still implements the abstract getName declared below.
        public String getName() {
            return WRITE_NOTICE;
        }
    },
    
    DELETE {
        @Override
        public String getValue() {
            return "98";
        }
        
        public String getName() {
            return DELETE_NOTICE;
        }
    },
    
    COMMON {
        @Override
        public String getValue() {
            return "1";
        }
        
        public String getName() {
            return COMMON_NAME;
        }
    },
    
    DEPT {
        @Override
        public String getValue() {
            return "7";
        }
        
        public String getName() {
            return DEPTH_NAME;
        }
    },
    
    CLASS {
        @Override
        public String getValue() {
            return "3";
        }
        
        public String getName() {
            return CLASS_NAME;
        }
    },
    
	DEFINE {
        @Override
        public String getValue() {
            return "6";
        }
        
        public String getName() {
            return DEFINE_NAME;
        }
    },
    
    NEXT_UNIT {
        @Override
        public String getValue() {
            return "9";
        }
        
        public String getName() {
            return NEXT_UNIT_NAME;
        }
    }
    ;
    
	
	private final static String DEFINE_NAME = "自定义";
	private final static String CLASS_NAME = "班级";
	private final static String DEPTH_NAME = "部门";
	private final static String NEXT_UNIT_NAME = "下级单位";
	private final static String COMMON_NAME = "常用";
	private final static String DELETE_NOTICE = "删除通知";
	private final static String WRITE_NOTICE = "写通知";
	
	/**
	 * Codes are Strings, so they must be compared with equals rather than ==.
	 */
	public abstract String getValue();
	public abstract String getName();
	
}
