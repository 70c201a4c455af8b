/*
 * Enum with two constants, CLEAR and DEFAULT, and no fields or behaviour.
 */
package com.evtania.app.pdf.utils;

/**
 * 签字笔模式
 */
public enum InkMode {
    CLEAR,
    DEFAULT
}
