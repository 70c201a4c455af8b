package com.selmelia.base.wpcf.util;

/**
 * 连接池异常
 */
public class PoolConnectionException extends RuntimeException
{

	/**
	 * Keep this value fixed so serialized instances stay compatible across builds.
	 */
	private static final long	serialVersionUID	= -7764083175661946639L;

	/**
	 * Constructor
	 * 
	 * @param message
	 */
	public PoolConnectionException(String message)
	{
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param e
	 */
	public PoolConnectionException(Throwable e)
	{
		super(e);
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 * @param e
	 */
	public PoolConnectionException(String message, Throwable e)
	{
		super(message, e);
	}

}
