package com.ixnevel.mockexam.impl;

/**
 * The speech engine ended an evaluation, with its code and message (0 for a normal end).
 */
public interface IEngineEndCallback {

    void onEnd(int code, String message);
}
