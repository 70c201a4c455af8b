/*
 * Single callback that receives the outcome of a login attempt as a boolean.
 */
package com.selmelia.base.wpcf.listener;

/**
 * 登陆完成监听器接口
 */
public interface LoginedListener{
      void onLogined(boolean logined);
}
