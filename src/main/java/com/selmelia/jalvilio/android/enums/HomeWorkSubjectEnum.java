/*
 * Lists homework subjects, each constant overriding getValue with a three-digit code string and
 * getNameValue with its Chinese name. QUANBU, whose name is 全部, uses the empty code. get scans
 * values() for an exact code match, and the static getNameValue(String) builds on it to turn a
 * code into a display name.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 作业对象的学科类型
 */
public enum HomeWorkSubjectEnum{

    /**
     * The empty code makes get("") return this constant, so an empty code maps to the 全部 label
     * rather than to no match.
     */
    QUANBU{

        @Override
        public String getValue() {
            return "";
        }

        @Override
        public String getNameValue() {
            return QUANBU_MODEL;
        }
        
    }, 
    
    YUWEN{

        @Override
        public String getValue() {
            return "001";
        }

        @Override
        public String getNameValue() {
            return YUWEN_MODEL;
        }
        
    }, 
    
    SHUXUE{

        @Override
        public String getValue() {
            return "002";
        }

        @Override
        public String getNameValue() {
            return SHUXUE_MODEL;
        }
        
    },
    
    YINYU{

        @Override
        public String getValue() {
            return "003";
        }

        @Override
        public String getNameValue() {
            return YINYU_MODEL;
        }
        
    },
    
    ZHENZHI{

        @Override
        public String getValue() {
            return "004";
        }

        @Override
        public String getNameValue() {
            return ZHENZHI_MODEL;
        }
        
    }, 
    
    LISHI{

        @Override
        public String getValue() {
            return "005";
        }

        @Override
        public String getNameValue() {
            return LISHI_MODEL;
        }
        
    }, 
    
    SHENWU{

        @Override
        public String getValue() {
            return "006";
        }

        @Override
        public String getNameValue() {
            return SHENWU_MODEL;
        }
        
    }, 
    
    DILI{

        @Override
        public String getValue() {
            return "007";
        }

        @Override
        public String getNameValue() {
            return DILI_MODEL;
        }
        
    },
    
    WULI{

        @Override
        public String getValue() {
            return "008";
        }

        @Override
        public String getNameValue() {
            return WULI_MODEL;
        }
        
    },
    
    HUAXUE{

        @Override
        public String getValue() {
            return "009";
        }

        @Override
        public String getNameValue() {
            return HUAXUE_MODEL;
        }
        
    }; 
    

    /**
     * Abstract, so every constant must supply a code; get calls equals on it, so none may return
     * null.
     */
    public abstract String getValue();

    /**
     * Each body returns one of the private static name strings declared below; being compile-time
     * constants, they may be read from the constant bodies even though they come later.
     */
    public abstract String getNameValue();

    //全部
    private static final String QUANBU_MODEL = "全部";
    
    //语文
    private static final String YUWEN_MODEL = "语文";
    
    //数学
    private static final String SHUXUE_MODEL = "数学";
    
    //英语
    private static final String YINYU_MODEL = "英语";
    
    //政治
    private static final String ZHENZHI_MODEL = "政治";
    
    //历史
    private static final String LISHI_MODEL = "历史";

    //生物
    private static final String SHENWU_MODEL = "生物";

    //地理
    private static final String DILI_MODEL = "地理";
    
    //物理
    private static final String WULI_MODEL = "物理";
    
    //化学
    private static final String HUAXUE_MODEL = "化学";

    /**
     * Uses the stored code's equals, so matching is exact: "01" or " 001" find nothing. A null
     * argument returns null rather than throwing, since equals(null) is false.
     */
    public static HomeWorkSubjectEnum get(String value) {
        for (HomeWorkSubjectEnum obj : HomeWorkSubjectEnum.values()) {
            if (obj.getValue().equals(value)) {
                return obj;
            }
        }
        
        return null;
    }

    /**
     * Turns a lookup miss into an empty string, so getNameValue("002") gives "数学" and
     * getNameValue("010") gives "".
     */
    public static String getNameValue(String value) {
        HomeWorkSubjectEnum obj = get(value);
        
        return obj != null ? obj.getNameValue() : "";
    }
}
