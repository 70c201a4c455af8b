/*
 * Hands out wrapping sequence numbers from two independent lock-free counters. Each method reads a
 * counter and retries compare-and-set until it has advanced the value, then returns the value it
 * read. A failed compare-and-set means another thread moved the counter first.
 */
package com.selmelia.base.wpcf.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 序列工厂
 */
public class SequenceFactory
{
	private final AtomicInteger currentIntValue = new AtomicInteger(0);
	private final AtomicInteger currentshortValue = new AtomicInteger(0);

	/**
	 * Constructor
	 */
	public SequenceFactory()
	{

	}

	/**
	 * 获取序列号
	 * 
	 * @return 序列号
	 */
	public int getSequenceNo()
	{
		int tempIntValue;
		do
		{
			tempIntValue = currentIntValue.get();
		}
		// At Integer.MAX_VALUE the counter resets to 0 instead of overflowing, so results run 0,
		// 1, …, MAX_VALUE, 0, … and are never negative.
		while (tempIntValue == Integer.MAX_VALUE ? !currentIntValue.compareAndSet(tempIntValue, 0) : !currentIntValue.compareAndSet(
				tempIntValue, tempIntValue + 1));
		return tempIntValue;
	}

	/**
	 * 获取消息Id
	 * 
	 * @return 序列号
	 */
	public short getMsgIdSequenceNo()
	{
		for (;;)
		{
			int tempShortValue = currentshortValue.get();
			// Range 0..32767: after 32767 is returned, the next call returns 0, so the cast to
			// short never yields a negative value.
			if (tempShortValue == Short.MAX_VALUE)
			{
				if (currentshortValue.compareAndSet(tempShortValue, 0))
				{
					return (short) tempShortValue;
				}
			}
			else
			{
				if (currentshortValue.compareAndSet(tempShortValue, tempShortValue + 1))
				{
					return (short) tempShortValue;
				}
			}
		}
	}

}
