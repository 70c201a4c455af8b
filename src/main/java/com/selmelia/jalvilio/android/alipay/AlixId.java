/*
 * Integer request codes 1 to 4, each made by adding an offset to BASE_ID, so changing BASE_ID
 * shifts all four together.
 */
package com.selmelia.jalvilio.android.alipay;

public final class AlixId {

	public final static int BASE_ID = 0;
	
	public final static int RQF_PAY = BASE_ID + 1;

	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
	
	public final static int RQF_DOWNLOAD_FAILED = BASE_ID + 3;
	
	public final static int RQF_INSTALL_WITHOUT_DOWNLOAD = BASE_ID + 4;
}
