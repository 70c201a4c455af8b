/*
 * Holds the details of one class group as a serializable object with a getter and setter per field
 * and no other logic. Fields start at Java defaults, so unset strings are null, numbers 0 and
 * flags false until a setter or a deserializer fills them.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 我加入的班级信息
 */
public class MyClazzInfo implements Serializable {

    /**
     * Fixed so serialized instances stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = -4681170700108244023L;

    private String classHead;

    private int groupCreateType;

    private String schoolId;

    private boolean hasJoined;

    private String ownerUserId;

    private String classId;

    private String className;

    private String inviteCode;

    /**
     * The field keeps the is prefix while its accessors are isNeedAudit and setNeedAudit, so a
     * JavaBeans-style tool sees a property called needAudit, not isNeedAudit.
     */
    private boolean isNeedAudit;

    private String headTeacherId;

    private String headTeacherName;

    private String brief;

    /**
     * An int, so it reads 0 both when no member count was set and when the count is truly zero.
     */
    private int groupUserNum;

    private String subjectCode;//学科编码

    /**
     * Held as a String, so any comparison between versions is textual unless a caller parses it.
     */
    private String version;

    public String getClassHead() {
        return classHead;
    }

    public void setClassHead(String classHead) {
        this.classHead = classHead;
    }

    public int getGroupCreateType() {
        return groupCreateType;
    }

    public void setGroupCreateType(int groupCreateType) {
        this.groupCreateType = groupCreateType;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * Boolean getter named with both is and has, so bean-style introspection reports the property
     * as hasJoined, matching the field.
     */
    public boolean isHasJoined() {
        return hasJoined;
    }

    public void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public boolean isNeedAudit() {
        return isNeedAudit;
    }

    public void setNeedAudit(boolean isNeedAudit) {
        this.isNeedAudit = isNeedAudit;
    }

    public String getHeadTeacherId() {
        return headTeacherId;
    }

    public void setHeadTeacherId(String headTeacherId) {
        this.headTeacherId = headTeacherId;
    }

    public String getHeadTeacherName() {
        return headTeacherName;
    }

    public void setHeadTeacherName(String headTeacherName) {
        this.headTeacherName = headTeacherName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getGroupUserNum() {
        return groupUserNum;
    }

    public void setGroupUserNum(int groupUserNum) {
        this.groupUserNum = groupUserNum;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
