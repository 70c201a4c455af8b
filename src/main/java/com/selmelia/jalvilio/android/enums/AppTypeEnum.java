/*
 * Pairs each application type with an int value from 1 to 6 and a lowercase code, read through
 * getValue and getCode. No lookup from value or code back to a constant exists here, and the
 * values are not the ordinals, which start at 0.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 
 * 应用类型枚举类
 * 
 */
public enum AppTypeEnum {
	ZXZY {
		@Override
		public int getValue() {
			return 1;
		}

		@Override
		public String getCode() {
			return "zxzy";
		}
	},
	KYZY {
		@Override
		public int getValue() {
			return 2;
		}

		@Override
		public String getCode() {
			return "kyzy";
		}
	},
	XSLX{

		@Override
		public int getValue() {
			return 3;
		}

		@Override
		public String getCode() {
			return "xslx";
		}
		
	},
	XSMK{
		@Override
		public int getValue() {
			return 4;
		}

		@Override
		public String getCode() {
			return "xsmk";
		}
		
	},
	XSPY{

		@Override
		public int getValue() {
			return 5;
		}

		@Override
		public String getCode() {
			return "xspy";
		}
		
	},
	XSZY{

		@Override
		public int getValue() {
			return 6;
		}

		@Override
		public String getCode() {
			return "xszy";
		}
		
	};
	public abstract int getValue();
	public abstract String getCode();
	
	
}
