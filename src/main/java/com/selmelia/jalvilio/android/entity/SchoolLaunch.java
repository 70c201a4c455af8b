/*
 * Serializable launch-page record that can turn itself into ContentValues for a database write;
 * the rest is plain accessors.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;
import java.io.Serializable;

/**
 * 学校启动页，对应 school_launch 表
 */
public class SchoolLaunch implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private long version;

    private String launchUrl;

    /**
     * Builds a fresh ContentValues on each call, keyed id, version and launch_url; these keys must
     * match the table's column names exactly.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("version", version);
        values.put("launch_url", launchUrl);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void setLaunchUrl(String launchUrl) {
        this.launchUrl = launchUrl;
    }

}
