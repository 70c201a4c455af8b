/*
 * Serializable notice message template: a numeric type, the template text and its parameters as
 * JSON array text, with a mapping to a row of the template table.
 */
package com.selmelia.jalvilio.android.entity.sysandappnotice;

import android.content.ContentValues;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import java.io.Serializable;

/**
 * 通知消息模板，对应 notice_category_templete 表；params is a JSON array of the placeholders.
 */
public class NoticeCategoryTemplete implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 模板类型 */
    private int type;

    /** 模板内容 */
    private String content;

    /** 参数（JSON数组） */
    private String params;

    /**
     * The placeholders parsed from params; an empty array when there are none.
     */
    public JSONArray getParamsJson() {
        // A null or empty value gives a new empty array rather than null, so callers can loop over
        // the result without a null check.
        if (params == null || params.length() == 0) {
            return new JSONArray();
        }
        // Parsed afresh on every call; changes to the returned array do not reach params.
        return JSON.parseArray(params);
    }

    /**
     * Column names carry a templete_ prefix; params is written as the raw JSON text, not the
     * parsed array.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("templete_type", type);
        values.put("templete_content", content);
        values.put("templete_params", params);
        return values;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

}
