/*
 * Holds one user who praised a learning-circle post, with that user's id, names and avatar URL,
 * and writes the id, real name and avatar URL out as a JSON object string.
 */
package com.selmelia.jalvilio.android.dto;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONStringer;

public class LearningCirclePraiseDto implements Serializable{

    private static final long serialVersionUID = -71232165319807820L;
    private String userId;
    private String realName;
    private String headIconUrl;
    private String showName;
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getRealName() {
        return realName;
    }
    public void setRealName(String realName) {
        this.realName = realName;
    }
    public String getHeadIconUrl() {
        return headIconUrl;
    }
    public String getShowName() {
        return showName;
    }
    public void setShowName(String showName) {
        this.showName = showName;
    }
    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }
    /**
     * Writes only the keys userId, realName and headIconUrl; showName is left out, so a reader of
     * this JSON never sees it.
     */
    public String toJsonString() {
        JSONStringer js = new JSONStringer();
        try {
            js.object().key("userId").value(userId).key("realName").value(realName).key("headIconUrl").value(headIconUrl).endObject();
        } catch (JSONException e) {
            // The exception is printed only; the method still returns the stringer's text.
            e.printStackTrace();
        }
        return js.toString();
    }
}
