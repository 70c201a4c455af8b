/*
 * Serializable bundle of the parameters one WeChat Pay request needs (app id, partner id, prepay
 * id, package value, nonce, timestamp and signature), each with a plain getter and setter.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 微信支付参数
 */
public class WXPayEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appId;

    private String partnerId;

    private String prepayId;

    /**
     * Named packageValue because package is a Java keyword and cannot be used as a field name.
     */
    private String packageValue;

    private String nonceStr;

    /**
     * Timestamp as a long that reads 0 until set; nothing here converts it or checks its unit.
     */
    private long timeStamp;

    /**
     * Signature string passed along as given; the class neither computes nor verifies it.
     */
    private String sign;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
