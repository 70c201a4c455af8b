/*
 * Returns whatever string UUIDGenerator.generateHex produces, unchanged.
 */
package com.selmelia.base.wpcf.util;

/**
 * uuid工具类
 */
public class UUIDUtils
{

	/**
	 * Constructor
	 */
	private UUIDUtils()
	{
	}

	/**
	 * 创建id
	 * @return
	 */
	public static String createId()
	{
		return UUIDGenerator.generateHex();
	}
}
