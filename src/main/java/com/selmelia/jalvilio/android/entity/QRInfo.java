/*
 * Serializable bundle of what one QR code page shows: a QRCodeEnum kind, a title, a name, an icon
 * URL, the encoded content and a tip, each behind a plain getter and setter.
 */
package com.selmelia.jalvilio.android.entity;

import com.selmelia.jalvilio.android.enums.QRCodeEnum;
import java.io.Serializable;

/**
 * 二维码页面显示的信息
 */
public class QRInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kind of QR code from QRCodeEnum; null until set, with no default chosen.
     */
    private QRCodeEnum qrCodeEnum;

    private String title;

    private String name;

    private String iconUrl;

    /** 二维码内容 */
    private String url;

    /**
     * Tip text; null until set, like all fields here.
     */
    private String tip;

    public QRCodeEnum getQrCodeEnum() {
        return qrCodeEnum;
    }

    public void setQrCodeEnum(QRCodeEnum qrCodeEnum) {
        this.qrCodeEnum = qrCodeEnum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

}
