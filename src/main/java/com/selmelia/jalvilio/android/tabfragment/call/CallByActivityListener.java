/*
 * Contract a fragment implements so its host activity can send it numbered commands.
 */
package com.selmelia.jalvilio.android.tabfragment.call;

public interface CallByActivityListener{
	/**
	 * 返回提供是否处理了该事件
	 */
	public boolean callByActivity(int command, Object... objects);
}
