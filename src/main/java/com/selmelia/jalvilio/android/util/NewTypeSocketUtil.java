package com.selmelia.jalvilio.android.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * 新类型（HTTP 式）Socket 请求的参数。
 */
public abstract class NewTypeSocketUtil {

    /**
     * 参数表转为 JSON 文本，作为 HttpTypeRequest 的 paramsJson
     */
    public static String getJsonStringParams(Map<String, ?> params) {
        return JSON.toJSONString(params);
    }
}
