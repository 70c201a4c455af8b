/*
 * Maps one discussion group to a row of the msg_group table. Column names are constants,
 * toContentValues writes the seven columns, and getAllColumns lists them in the same order. Saving
 * replaces an empty member hash or creator id with a fixed placeholder string, and writes that
 * replacement back into the object.
 */
package com.selmelia.jalvilio.android.entity.chat;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 讨论组
 * 
 */
public class MsgGroup implements Serializable
{

    /**
     * Serial version pinned at 1; changing it breaks reading earlier serialized groups.
     */
    private static final long serialVersionUID  = 1L;

    public static final String TABLE_NAME        = "msg_group";

    public static final String ID                = "id";

    public static final String NAME              = "name";

    public static final String AVATAR_URL        = "avatar_url";

    public static final String MEMBER_HASH       = "member_hash";

    public static final String CREATOR_ID        = "creator_id";

    public static final String ISHIGHER = "is_higher";

    public static final String SUMMARY       = "summary";

    // 群 id
    private String             id;

    // 群名
    private String             name;

    // 群头像
    private String             avatarUrl;

    private String             memberHash;

    // 创建者 id
    private String             creatorId;

    private int ishigher;

    // 群简介
    private String             summary;

    public MsgGroup()
    {

    }

    /**
     * Sets every field. A null or empty memberHash or creatorId is accepted here and only replaced
     * when toContentValues runs.
     */
    public MsgGroup(String id, String name, String avatarUrl, String memberHash, String creatorId, int ishigher, String summary)
    {
        this.id = id;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.memberHash = memberHash;
        this.creatorId = creatorId;
        this.ishigher = ishigher;
        this.summary = summary;
    }

    public ContentValues toContentValues()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, id);
        contentValues.put(NAME, name);
        contentValues.put(AVATAR_URL, avatarUrl);
        // TextUtils.isEmpty treats both null and "" as empty, so either one is swapped for the
        // placeholder. The assignment goes to the field, so getMemberHash returns the placeholder
        // after the first save.
        if(TextUtils.isEmpty(memberHash))
        {
            memberHash = "00000000000000000000000000000000";
        }
        contentValues.put(MEMBER_HASH, memberHash);
        // Applies the same substitution to creatorId, which likewise stays changed on the object
        // after this call.
        if(TextUtils.isEmpty(creatorId))
        {
            creatorId = "00000000000000000000000000000000";
        }
        contentValues.put(CREATOR_ID, creatorId);
        // ishigher is stored as whatever int was set; this class puts no range on it.
        contentValues.put(ISHIGHER, ishigher);
        contentValues.put(SUMMARY, summary);
        return contentValues;
    }

    /**
     * Returns a new array on each call, matching the put order in toContentValues.
     */
    public static String[] getAllColumns()
    {
        return new String[] { ID, NAME, AVATAR_URL, MEMBER_HASH, CREATOR_ID, ISHIGHER, SUMMARY };
    }

    public String getMemberHash()
    {
        return memberHash;
    }

    public void setMemberHash(String memberHash)
    {
        this.memberHash = memberHash;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public String getCreatorId()
    {
        return creatorId;
    }

    public void setCreatorId(String creatorId)
    {
        this.creatorId = creatorId;
    }

    public int getIsHigher() {
        return ishigher;
    }

    public void setIsHigher(int ishigher) {
        this.ishigher = ishigher;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

}
