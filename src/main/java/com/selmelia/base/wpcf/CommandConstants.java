/*
 * The echo response code is the echo request code with its top bit set.
 */
package com.selmelia.base.wpcf;

public class CommandConstants {
	/** echo */
	public static final int TOK_ECHO = 0x0109;
	/** echo_resp */
	public static final int TOK_ECHO_RESP = 0x80000109;
}
