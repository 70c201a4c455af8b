/*
 * Declares three constant int result codes, 0 to 2, and has no behavior.
 */
package com.selmelia.jalvilio.android.alipay;

/**
 * 
 * 类说明: 结果检查器
 */
public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
}
