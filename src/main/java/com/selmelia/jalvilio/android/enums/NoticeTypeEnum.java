/*
 * Maps notice-type codes 1 to 4 to constants and Chinese labels, with static lookups that scan
 * values() for a matching code.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 通知类型枚举值
 * */

public enum  NoticeTypeEnum {
	
	NOMAL {
		@Override
		public int getValue() {
			return 1;
		}
		@Override
		public String getNameValue() {
			return NOMAL_STATUS;
		}
	},
	
	OPERATE {
		@Override
		public int getValue() {
			return 2;
		}
		@Override
		public String getNameValue() {
			return OPERATE_STATUS;
		}
	},
	
	HOMEWORK {
		@Override
		public int getValue() {
			return 3;
		}
		@Override
		public String getNameValue() {
			return HOMEWORK_STATUS;
		}
	},
	
	/**
	 * Highest code, so the lookups below find nothing above 4.
	 */
	SPOKENWORK {
		@Override
		public int getValue() {
			return 4;
		}
		@Override
		public String getNameValue() {
			return SPOKENWORK_STATUS;
		}
		
	};
	
	
	private final static String NOMAL_STATUS = "普通";
	private final static String OPERATE_STATUS = "操作";
	private final static String HOMEWORK_STATUS = "在线作业";
	private final static String SPOKENWORK_STATUS = "口语作业";
	
	public abstract int getValue();
	public abstract String getNameValue();
	
	/**
	 * Returns null for any code outside 1 to 4, such as 0 or 5.
	 */
	public static NoticeTypeEnum get(int value){
		
		NoticeTypeEnum[] ntes = NoticeTypeEnum.values();
		for (NoticeTypeEnum nte : ntes) {
			if(nte.getValue()==value){
				return nte;
			}
		}
		return null;
	}
	
	/**
	 * Returns the label for a code, or an empty string when nothing matches, so it never returns
	 * null.
	 */
	public static String getNameValue(int value){
		
		NoticeTypeEnum[] ntes = NoticeTypeEnum.values();
		for (NoticeTypeEnum nte : ntes) {
			if(nte.getValue()==value){
				return nte.getNameValue();
			}
		}
		return "";
	}
	
}
