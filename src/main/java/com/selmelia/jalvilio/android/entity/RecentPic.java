/*
 * Serializable holder that pairs a share type code with a picture URL, with plain accessors and no
 * logic.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 个人资料中的最近分享图片
 */
public class RecentPic implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 分享类型，见ShareTypeEnum */
    private int type;

    /**
     * Picture URL as text; null until set.
     */
    private String picUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

}
