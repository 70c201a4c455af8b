/*
 * Holds one group post or share with the main post's text, pictures and sound, document fields, a
 * title and an optional vote, and flattens it for the appstore_group_message table.
 * toContentValues writes all 21 column constants, each from its matching field; the vote is not
 * written, and there is no reverse mapping from a row in this class.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 
 * 帖子d的详情实体
 */
public class GroupMessage implements Serializable {

    private static final long serialVersionUID = 1104260701444103989L;

    public static final String TABLE_NAME = "appstore_group_message";

    public static final String ID = "id";

    public static final String GROUPID = "group_id";
    public static final String USERID = "user_id";
    public static final String TOPWORDS = "top_words";
    public static final String TOPPICS = "top_pics";
    public static final String TOPSOUNDS = "top_sounds";
    public static final String TIMELENGTH = "time_length";
    public static final String WORDS = "words";
    public static final String SOUNDS = "sounds";
    public static final String SHARETYPE = "share_type";
    public static final String TOPID = "top_id";
    public static final String CREATIONTIME = "creation_time";
    /**
     * These two keys are camelCase unlike most others and are used verbatim, so they must match
     * the table's column names exactly.
     */
    public static final String REALNAME = "realName";
    public static final String HEADICONURL = "headIconUrl";
    public static final String STATUS = "status";
    /**
     * Mixed-case keys, used verbatim in toContentValues like the camelCase ones.
     */
    public static final String DOCID = "doc_Id";
    public static final String DOCNAME = "doc_name";
    public static final String DOCTYPE = "doc_type";
    public static final String TOPSHARETYPE = "top_shareType";
    public static final String OWNERUSERID = "owner_user_id";
    public static final String TITLE = "title";

    private String id;

    // 所属群ID
    private String groupId;

    private String userId;

    // 主贴内容
    private String topWords;
    // 主贴图
    private String topPics;

    // 主贴语音
    private String topSounds;

    // 语音时长
    private long timeLength;

    // 内容
    private String words;

    private String sounds;

    /**
     * Plain ints written as is; their values are not defined in this class.
     */
    private int shareType;

    private int topShareType;

    private String topId;

    /**
     * Boxed, so it can be null; ContentValues.put accepts a null Long and stores null for
     * creation_time.
     */
    private Long creationTime;

    /**
     * The vote travels with the post in memory only; toContentValues does not write it.
     */
    public MyVoteList getVote() {
        return vote;
    }

    public void setVote(MyVoteList vote) {
        this.vote = vote;
    }

    private String realName;

    private String headIconUrl;

    private int status;

    private String docId;

    private String docName;

    private int docType;

    /**
     * Written to the owner_user_id column through the OWNERUSERID key.
     */
    private String owerUserId;

    private String title;

    /**
     * Puts every field except vote under its column constant, nulls included, keeping numeric
     * types such as timeLength as a long and docType as an int.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(GROUPID, groupId);
        values.put(USERID, userId);

        values.put(TOPWORDS, topWords);
        values.put(TOPPICS, topPics);
        values.put(TOPSOUNDS, topSounds);

        values.put(WORDS, words);
        values.put(SOUNDS, sounds);
        values.put(SHARETYPE, shareType);

        values.put(TOPID, topId);
        // Written as the raw Long value, unlike EtohUser and FriendRequest, which format their
        // dates into strings through DateUtils.
        values.put(CREATIONTIME, creationTime);

        values.put(REALNAME, realName);
        values.put(HEADICONURL, headIconUrl);
        values.put(TIMELENGTH, timeLength);
        values.put(STATUS, status);

        values.put(DOCID, docId);
        values.put(DOCNAME, docName);
        values.put(DOCTYPE, docType);

        values.put(TOPSHARETYPE, topShareType);
        values.put(OWNERUSERID, owerUserId);
        values.put(TITLE, title);

        return values;
    }

    // 投票
    private MyVoteList vote;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTopWords() {
        return topWords;
    }

    public void setTopWords(String topWords) {
        this.topWords = topWords;
    }

    public String getTopPics() {
        return topPics;
    }

    public void setTopPics(String topPics) {
        this.topPics = topPics;
    }

    public String getTopSounds() {
        return topSounds;
    }

    public void setTopSounds(String topSounds) {
        this.topSounds = topSounds;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getSounds() {
        return sounds;
    }

    public void setSounds(String sounds) {
        this.sounds = sounds;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    /**
     * Returns the boxed field, which is null until set.
     */
    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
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

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDocId() {

        return docId;
    }

    public void setDocId(String docId) {

        this.docId = docId;
    }

    public String getDocName() {

        return docName;
    }

    public void setDocName(String docName) {

        this.docName = docName;
    }

    public int getDocType() {

        return docType;
    }

    public void setDocType(int docType) {

        this.docType = docType;
    }

    public int getTopShareType() {

        return topShareType;
    }

    public void setTopShareType(int topShareType) {

        this.topShareType = topShareType;
    }

    public String getOwerUserId() {

        return owerUserId;
    }

    public void setOwerUserId(String owerUserId) {

        this.owerUserId = owerUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
