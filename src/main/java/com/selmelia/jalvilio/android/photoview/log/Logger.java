/*
 * Logging interface with verbose, debug, info, warn and error levels, each with and without a
 * Throwable. It has the same shape as android.util.Log's static methods, including their int
 * return.
 */
package com.selmelia.jalvilio.android.photoview.log;

public interface Logger {

	int v(String tag, String msg);

	int v(String tag, String msg, Throwable tr);

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable tr);

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable tr);

	int w(String tag, String msg);

	int w(String tag, String msg, Throwable tr);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable tr);
}
