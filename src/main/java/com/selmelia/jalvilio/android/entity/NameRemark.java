/*
 * Serializable holder linking a user id, a remarked id and the remark text, with one getter and
 * setter per field.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape, and changes
 * to its fields or methods can stop older serialized forms from reading back.
 */
public class NameRemark implements Serializable {
    private String userId;

    private String remarkedId;

    private String remark;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRemarkedId() {
        return remarkedId;
    }

    public void setRemarkedId(String remarkedId) {
        this.remarkedId = remarkedId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
