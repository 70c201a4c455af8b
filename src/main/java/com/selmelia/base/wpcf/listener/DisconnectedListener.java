/*
 * Single no-argument callback for reacting when the persistent connection drops.
 */
package com.selmelia.base.wpcf.listener;

/**
 *网络异常，服务器挂掉等原因导致长连接关闭时的处理。
 */
public interface DisconnectedListener{
  void onDisconnected();
}
