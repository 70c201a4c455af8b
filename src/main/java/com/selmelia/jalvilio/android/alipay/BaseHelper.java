package com.selmelia.jalvilio.android.alipay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明: 支付结果字符串的解析工具
 */
public class BaseHelper {

    private BaseHelper() {
    }

    /**
     * 把 "key1=value1{split}key2=value2" 形式的字符串转换成JSONObject。Each item is cut at its first
     * "=", so a value may itself hold "="; an item without "=" is skipped. Values are kept as
     * given (braces and quotes included).
     *
     * @param str 原字符串
     * @param split 各项之间的分隔符（不是正则表达式）
     * @return 解析后的JSONObject，str为空时为空对象
     */
    public static JSONObject string2JSON(String str, String split) {
        JSONObject json = new JSONObject();
        if (str == null || str.length() == 0) {
            return json;
        }
        int start = 0;
        while (start <= str.length()) {
            int end = str.indexOf(split, start);
            if (end < 0) {
                end = str.length();
            }
            String item = str.substring(start, end);
            int eq = item.indexOf('=');
            if (eq > 0) {
                try {
                    json.put(item.substring(0, eq), item.substring(eq + 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            start = end + split.length();
        }
        return json;
    }

}
