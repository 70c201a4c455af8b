/*
 * Wraps broadcast receiver registration and unregistration with a context, skipping a null
 * receiver.
 */
package com.selmelia.jalvilio.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class ReceiverUtils
{
  /**
   * 取消系统广播接收器
   * 
   * @param context
   * @param broadcastReceiver
   */
  public static void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver)
  {
    if (broadcastReceiver != null)
    {
      // The receiver must have been registered with this same context, or Android throws.
      context.unregisterReceiver(broadcastReceiver);
    }
  }

  /**
   * 注册系统广播接收器
   * 
   * @param context
   * @param broadcastReceiver
   * @param IntentFilterStr
   */
  public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver, String IntentFilterStr)
  {
    if (broadcastReceiver != null)
    {
      // The filter matches exactly one action, the given string.
      context.registerReceiver(broadcastReceiver, new IntentFilter(IntentFilterStr));
    }
  }
}
