/*
 * Serializable holder for one public account's code, name and icon URL, with plain getters and
 * setters and no logic.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 公众号的基本信息
 */
public class PublicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No equals is defined, so two instances with the same code stay distinct in collections.
     */
    private String publicCode;

    private String name;

    private String iconUrl;

    public String getPublicCode() {
        return publicCode;
    }

    public void setPublicCode(String publicCode) {
        this.publicCode = publicCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

}
