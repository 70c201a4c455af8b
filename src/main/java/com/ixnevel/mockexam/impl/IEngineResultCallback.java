package com.ixnevel.mockexam.impl;

import org.json.JSONObject;

/**
 * The speech engine's result of one evaluation.
 */
public interface IEngineResultCallback {

    void onResult(JSONObject result);
}
