/*
 * Serializable record of one praise, made of a user id and an avatar address, that can write
 * itself out as a JSON object string.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 圈子分享的一个赞；toJsonString gives the form stored in the share's praise data.
 */
public class CircleSharePraise implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;

    private String avatarUrl;

    /**
     * Builds {"userId":...,"avatarUrl":...} with JSONStringer. If a JSONException is thrown, the
     * stack trace is printed and the method still returns the stringer's text rather than
     * throwing.
     */
    public String toJsonString() {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object()
                    .key("userId").value(userId)
                    .key("avatarUrl").value(avatarUrl)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

}
