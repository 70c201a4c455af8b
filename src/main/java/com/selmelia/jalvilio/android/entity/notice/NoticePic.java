/*
 * Serializable picture of a notice: an id and the address it is loaded from.
 */
package com.selmelia.jalvilio.android.entity.notice;

import java.io.Serializable;

/**
 * 公告中的一张图片
 */
public class NoticePic implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
