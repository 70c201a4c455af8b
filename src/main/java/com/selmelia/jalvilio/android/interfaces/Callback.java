/*
 * Callback contract whose one method takes no arguments and returns nothing.
 */
package com.selmelia.jalvilio.android.interfaces;

/**
 * 回调接口
 * 
 */
public interface Callback
{
    public void callback();
}
