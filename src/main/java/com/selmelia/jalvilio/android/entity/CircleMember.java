/*
 * Represents one member of a circle, stored as a row of circle_member through toContentValues and
 * getAllColumns, which list the same seven columns. pinYin and firstLetter are not stored;
 * firstLetter is derived in memory from a string passed to setFirstLetter. equals and hashCode
 * compare only userId, so hash-based collections treat the same user as one entry whatever the
 * circle or other fields.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;

public class CircleMember implements Serializable {

    private static final long serialVersionUID = 7854836516700287000L;

    public static final String TABLE_NAME = "circle_member";

    public static final String CIRCLE_ID = "circle_id";

    public static final String USER_ID = "user_id";

    public static final String REAL_NAME = "real_name";

    public static final String AVATAR_URL = "avatar_url";

    public static final String UPDATESTAMP = "updatestamp";

    public static final String SHOWNAME = "show_name";
    
    public static final String CANWRITETOPIC = "canWriteTopic";

    private String circleId;

    private String userId;

    private String realName;

    private String avatarUrl;

    private long updatestamp;

    private String showName;

    /**
     * Starts as an empty string rather than null, and it is never written to the table.
     */
    private String pinYin = "";

    /**
     * Null until setFirstLetter is called; after that it is always a single uppercase letter A–Z
     * or "#".
     */
    private String firstLetter;
    
    /**
     * Defaults to 1, which toContentValues stores unless the value is changed.
     */
    private int canWriteTopic = 1;

    public static String[] getAllColumns() {
        return new String[] {CIRCLE_ID, USER_ID, REAL_NAME, AVATAR_URL, UPDATESTAMP, SHOWNAME, CANWRITETOPIC};
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(CIRCLE_ID, circleId);
        cv.put(USER_ID, userId);
        cv.put(REAL_NAME, realName);
        cv.put(AVATAR_URL, avatarUrl);
        cv.put(UPDATESTAMP, updatestamp);
        cv.put(SHOWNAME, showName);
        cv.put(CANWRITETOPIC, canWriteTopic);
        return cv;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getUpdatestamp() {
        return updatestamp;
    }

    public void setUpdatestamp(long updatestamp) {
        this.updatestamp = updatestamp;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    /**
     * Takes the first character of the given string, not of pinYin. "ZHANG" gives "Z", an empty
     * value gives "#", and "zhang" also gives "#" because only uppercase letters match.
     */
    public void setFirstLetter(String fullPinYin) {
        if (Validators.isEmpty(fullPinYin)) {
            this.firstLetter = "#"; // 名称为空归入#
        } else {
            String letter = fullPinYin.substring(0, 1);
            // matches requires the whole one-character string to be an uppercase ASCII letter.
            if (letter.matches("[A-Z]")) {
                this.firstLetter = letter;
            } else {
                this.firstLetter = "#";
            }
        }
    }

    public int getCanWriteTopic() {
        return canWriteTopic;
    }

    public void setCanWriteTopic(int canWriteTopic) {
        this.canWriteTopic = canWriteTopic;
    }

    @Override
    public int hashCode() {
        // Hashes userId alone, consistent with equals; a null userId hashes to 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Two members with the same userId are equal even if circleId, names or canWriteTopic
        // differ, so a set keeps only one of them.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because this compares getClass, a subclass instance is never equal to a plain
        // CircleMember.
        if (getClass() != obj.getClass())
            return false;
        CircleMember other = (CircleMember) obj;
        if (userId == null) {
            if (other.userId != null)
                return false;
        } else if (!userId.equals(other.userId))
            return false;
        return true;
    }

}
