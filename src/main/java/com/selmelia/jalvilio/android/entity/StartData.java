/*
 * Serializable record of a start-page ad with an id, a picture URL, start and end dates as longs,
 * and a target URL; toContentValues turns it into a row for a database write.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;
import java.io.Serializable;

/**
 * 启动页广告，对应 start_data 表
 */
public class StartData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String picUrl;

    /**
     * Dates are longs that read 0 until set; their unit is whatever the setter is given, since
     * nothing here converts them.
     */
    private long startDate;

    private long endDate;

    /** 点击后打开的页面 */
    private String initUrl;

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("picUrl", picUrl);
        values.put("startDate", startDate);
        values.put("endDate", endDate);
        // Column keys mix styles, with camelCase for picUrl, startDate and endDate but init_url
        // here, so each key must match its column exactly.
        values.put("init_url", initUrl);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getInitUrl() {
        return initUrl;
    }

    public void setInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }

}
