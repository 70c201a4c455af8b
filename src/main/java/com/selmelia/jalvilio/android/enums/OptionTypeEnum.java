/*
 * Maps option-type codes 0 to 2 to constants and Chinese labels, with lookups that scan values()
 * for the code.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 选项类型
 * */

public enum OptionTypeEnum {
    
    /**
     * Code 0 is a real constant here, so get(0) returns NO rather than null.
     */
    NO {
        @Override
        public int getValue() {
            return 0;
        }
        @Override
        public String getNameValue() {
            return NO_TAB;
        }
    },
    
    DX {
        @Override
        public int getValue() {
            return 1;
        }
        @Override
        public String getNameValue() {
            return DX_TAB;
        }
    },
    
    FX {
        @Override
        public int getValue() {
            return 2;
        }
        @Override
        public String getNameValue() {
            return FX_TAB;
        }
    };
    
    private final static String NO_TAB = "无选项";
    private final static String DX_TAB = "单选 ";
    private final static String FX_TAB = "复选";
    
    
	public abstract int getValue();
	public abstract String getNameValue();
	
	/**
	 * Returns null for any code other than 0, 1 or 2, e.g. -1 or 3.
	 */
	public static OptionTypeEnum get(int value){
	    
	    OptionTypeEnum[] ntes = OptionTypeEnum.values();
		for (OptionTypeEnum nte : ntes) {
			if(nte.getValue()==value){
				return nte;
			}
		}
		return null;
	}
	
	/**
	 * Returns the label for a code, or an empty string when no constant has it.
	 */
	public static String getNameValue(int value){
	    
	    OptionTypeEnum[] ntes = OptionTypeEnum.values();
	    for (OptionTypeEnum nte : ntes) {
	        if(nte.getValue()==value){
	            return nte.getNameValue();
	        }
	    }
	    return "";
	}
}
