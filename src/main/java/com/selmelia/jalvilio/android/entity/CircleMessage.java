/*
 * Represents one circle message as a row of the local appstore_circle_message table. Each string
 * constant is a column name, and toContentValues maps the twenty-one fields to those columns one
 * for one. Unlike the other entity classes here, there is no column-list method, so code that
 * reads the table must name the columns itself. All fields are plain values set through setters,
 * and the class derives nothing from them.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class CircleMessage implements Serializable {
    private static final long serialVersionUID = -767369249400738598L;

    public static final String TABLE_NAME = "appstore_circle_message";

    public static final String ID = "id";

    public static final String CIRCLEID = "circle_id";

    public static final String USERID = "user_id";

    public static final String TOPWORDS = "top_words";

    public static final String TOPPICS = "top_pics";

    public static final String TOPSOUNDS = "top_sounds";

    public static final String WORDS = "words";

    public static final String SOUNDS = "sounds";

    public static final String SHARETYPE = "share_type";

    public static final String TIMELENGTH = "time_length";

    public static final String TOPID = "top_id";

    public static final String CREATIONTIME = "creation_time";

    /**
     * The column names do not share one style (realName, doc_Id and top_shareType sit beside
     * snake_case names), so queries should use these constants rather than retyped strings.
     */
    public static final String REALNAME = "realName";
    
    public static final String HEADICONURL = "headIconUrl";

    public static final String STATUS = "status";

    public static final String DOCID = "doc_Id";
    
    public static final String DOCNAME = "doc_name";
    
    public static final String DOCTYPE = "doc_type";
    
    public static final String TOPSHARETYPE = "top_shareType";
    
    public static final String OWNERUSERID = "owner_user_id";
    
    public static final String TITLE = "title";

    /**
     * Written to the id column as given; nothing in this class checks it for null.
     */
    private String id;
    
    private String circleId;

    private String userId;

    private String topWords;

    private String topPics;

    private String topSounds;

    private String words;

    private String sounds;

    private int shareType;

    private String topId;

    /**
     * A boxed Long, so it can be null, unlike the primitive int and long fields, which default to
     * 0.
     */
    private Long creationTime;

    private String realName;
    
    private String headIconUrl;

    /**
     * A long here, so it is stored through the long overload of put.
     */
    private long timeLength;
    
    private int status;
    
    private String docId;
    
    private String docName;
    
    private int docType;
    
    private int topShareType;
    
    /**
     * Spelled owerUserId; the getter and setter use the same spelling, and toContentValues writes
     * it under owner_user_id.
     */
    private String owerUserId;
    
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
     * Returns the boxed value; unboxing a null result into a long throws NullPointerException.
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

    /**
     * Builds a new ContentValues on each call, so later changes to the returned map do not affect
     * this object.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ID, id);
        cv.put(CIRCLEID, circleId);
        cv.put(USERID, userId);
        cv.put(TOPWORDS, topWords);
        cv.put(TOPPICS, topPics);
        cv.put(TOPSOUNDS, topSounds);
        cv.put(WORDS, words);
        cv.put(SOUNDS, sounds);
        cv.put(SHARETYPE, shareType);
        cv.put(TOPID, topId);
        // A null creationTime is put as a null value rather than skipped, so an insert writes NULL
        // into creation_time.
        cv.put(CREATIONTIME, creationTime);
        cv.put(REALNAME, realName);
        cv.put(HEADICONURL, headIconUrl);
        // timeLength goes in as a long and the type and status ints as integers; each of them is 0
        // if it was never set.
        cv.put(TIMELENGTH, timeLength);
        cv.put(STATUS, status);
        cv.put(DOCID, docId);
        cv.put(DOCNAME, docName);
        cv.put(DOCTYPE, docType);
        cv.put(TOPSHARETYPE, topShareType);
        // The field name and the column name differ here, so renaming either side must keep this
        // pairing.
        cv.put(OWNERUSERID, owerUserId);
        cv.put(TITLE, title);
        return cv;
    }
}
