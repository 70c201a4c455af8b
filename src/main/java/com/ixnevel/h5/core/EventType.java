package com.ixnevel.h5.core;

/**
 * js 方法名
 */
public class EventType {
}
