package com.selmelia.jalvilio.android;

import android.os.Build;

/**
 * app中一些常量的配置
 */
public abstract class AppConstants {
	/**
	 * App版本
	 */
	public static String appVersion;
	
	/**
	 * 设备类型
	 */
	public static int device = 1;
	/**
	 * 设备型号
	 */
	public static String deviceModel = Build.MODEL;

	/**
	 * 操作系统版本
	 */
	public static String osVersion = Build.VERSION.RELEASE;
	
	/**
	 * 屏幕分辨率宽度
	 */
	public static int screenWidth;
	/**
	 * 屏幕分辨率高度
	 */
	public static int screenHeight;

	/**
	 * 屏幕密度
	 */
	public static float scaledDensity;
	
	/**
	 * 网络状态
	 */
	public static String netType;

}
