/*
 * Callback contract that turns a JSON object into a result value and may throw JSONException.
 */
package com.selmelia.jalvilio.android.interfaces;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public interface AsyncTaskDataCallback
{
    Object dataCallback(JSONObject jsonObject) throws JSONException;
}
