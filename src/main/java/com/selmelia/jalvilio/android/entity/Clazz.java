/*
 * Serializable model of a class the user belongs to. It holds ids, names, an icon and school and
 * subject details, and can turn part of itself into a database row.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;
import java.io.Serializable;

/**
 * 班级，对应 clazz 表（用户所在的班级）
 */
public class Clazz implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /** 所属用户 */
    private String userId;

    /** 班级头像 */
    private String clazzIconUrl;

    private String schoolId;

    private String schoolName;

    /** 用户在该班任教的科目 */
    private String subjectName;

    /**
     * Row of the clazz table for the given user; the school and subject are not stored.
     */
    public ContentValues toContentValues(String userId) {
        ContentValues values = new ContentValues();
        // id is a String here and is stored as text under the column id.
        values.put("id", id);
        values.put("name", name);
        // Uses the userId argument, not the userId field, so the row's owner is whoever the caller
        // passes, even when the field holds another value or null.
        values.put("user_id", userId);
        // The icon field is stored under the column class_icon, a name that does not match the
        // field.
        values.put("class_icon", clazzIconUrl);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Nothing keeps this field in step with the userId passed to toContentValues.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClazzIconUrl() {
        return clazzIconUrl;
    }

    public void setClazzIconUrl(String clazzIconUrl) {
        this.clazzIconUrl = clazzIconUrl;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

}
