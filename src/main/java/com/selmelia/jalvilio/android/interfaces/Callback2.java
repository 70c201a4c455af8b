/*
 * Callback contract whose one void method takes any number of Object arguments.
 */
package com.selmelia.jalvilio.android.interfaces;

/**
 * 回调接口
 * 
 */
public interface Callback2
{
    public void callback(Object ... params);
}
