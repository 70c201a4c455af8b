/*
 * Serializable link from a clock record to its related supplement or leave request: a numeric
 * state, its display text and the address of the request's detail page.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;

/**
 * 打卡记录关联的补卡、请假申请
 */
public class ApplyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 申请状态 */
    private int state;

    /**
     * Display text for the state, set on its own; nothing here keeps it in step with state.
     */
    private String stateName;

    /** 申请详情页面 */
    private String url;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
