/*
 * Serializable bean for the content of a web page share: a title, a remark, two image addresses
 * and a target address, each a plain string that stays null until it is set.
 */
package com.selmelia.jalvilio.android.dto;

import java.io.Serializable;

/**
 * 网页分享内容
 */
public class ShareDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;

    private String remark;

    private String imageUrl;

    /**
     * Kept apart from imageUrl, and setting one never changes the other, so a caller may give two
     * different picture addresses.
     */
    private String weChatPicUrl;

    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWeChatPicUrl() {
        return weChatPicUrl;
    }

    public void setWeChatPicUrl(String weChatPicUrl) {
        this.weChatPicUrl = weChatPicUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

}
