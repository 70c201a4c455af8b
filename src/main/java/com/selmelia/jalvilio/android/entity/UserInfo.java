/*
 * Describes one user for display: identity, contact details, school and class text, head icon,
 * score and rank, and free-form extra info strings. Two constructors fill it from other entities.
 * One copies identity fields from a LoginedUser, and the other joins a Student's class and school
 * names into display strings. All other fields are filled through setters, and the no-arg
 * constructor leaves every field null, 0 or false.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserInfo implements Serializable {
    
    private static final long serialVersionUID = 2243675680449535006L;
    
    /** 用户ID **/
    private String userId;
    private String name;
    private String jalvilioId;
    private String nickName;
    private String sex;//性别(女, 男)
    private String phone;
    private String subject;
    private String schoolNames;
    private String classNames;
    private String headIconUrl;
    /**
     * When built from a LoginedUser this holds the int value of that user's type; otherwise it
     * stays 0 until set.
     */
    private int ownerType;
    
    private boolean inMyGroup;
    private String userName;
    private String subInfos;
    private String coverImageUrl;
    private String classId;
    private String extInfos;
    private String schoolId;
    
    private int totalScore;
    private int rank;
    /**
     * Spelled with a double l, as in its accessors; renaming it changes the serialized field name.
     */
    private List<Integral> integrallList;
    public List<Integral> getIntegrallList() {
        return integrallList;
    }
    public void setIntegrallList(List<Integral> integrallList) {
        this.integrallList = integrallList;
    }
    public int getTotalScore() {
        return totalScore;
    }
    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
    public int getRank() {
        return rank;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }
    public String getSchoolId() {
        return schoolId;
    }
    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
    public String getExtInfos() {
        return extInfos;
    }
    public void setExtInfos(String extInfos) {
        this.extInfos = extInfos;
    }
    /**
     * Declaring the other constructors removes Java's implicit no-arg one, so this keeps new
     * UserInfo() available.
     */
    public UserInfo() {};
    
    /**
     * Copies only identity fields; name takes the nickname, jalvilioId takes the sequence, and school
     * and class stay null.
     */
    public UserInfo(LoginedUser loginedUser) {
        // Needs a non-null loginedUser, and getUserType() must return non-null, or a
        // NullPointerException is thrown below.
        this.userId = loginedUser.getUserId();
        this.name = loginedUser.getNickName();
        this.jalvilioId = loginedUser.getSequence();
        this.headIconUrl = loginedUser.getHeadIcon();
        this.sex = loginedUser.getSexName();
        this.phone = loginedUser.getPhone();
        this.ownerType = loginedUser.getUserType().getValue();
    }
    
    /**
     * Sets only name, schoolNames and classNames; userId, jalvilioId and the remaining fields stay
     * null or 0.
     */
    public UserInfo(Student student) {
        this.name = student.getName();
        List<Clazz> clazzs = student.getClazzs();
        Set<String> strSchoolSet = new HashSet<String>();
        StringBuilder strClass = new StringBuilder();
        // A null or empty class list skips the loop, so both classNames and schoolNames end up as
        // the empty string, not null.
        if (clazzs != null && clazzs.size() != 0) {
            for (Clazz clazz : clazzs) {
                // The HashSet drops repeated school names, so two classes in one school give one
                // name, and the final order follows hash iteration rather than class order.
                strSchoolSet.add(clazz.getSchoolName());
                // Each class name gets a trailing "/". With classes 1A and 2B the builder holds
                // "1A/2B/", and the delete below turns it into "1A/2B". That delete is reached
                // only after at least one append, so it always has a character to remove.
                strClass.append(clazz.getName()).append("/");
            }
            strClass.deleteCharAt(strClass.length() - 1);
        }
        
        // Set.toString() gives "[a, b]"; strip the brackets
        if (strSchoolSet.size() != 0) {
            // With the set {North, South}, toString gives "[North, South]"; removing the first and
            // last characters leaves "North, South", joined by a comma and a space.
            StringBuilder strSchool = new StringBuilder(strSchoolSet.toString());
            strSchool.deleteCharAt(0);
            strSchool.deleteCharAt(strSchool.length() - 1);
            schoolNames = strSchool.toString();
        } else {
            // Assigned explicitly so a student without classes gets "" rather than null.
            schoolNames = "";
        }
        classNames = strClass.toString();
    }
    
    public String getClassId() {
        return classId;
    }
    public void setClassId(String classId) {
        this.classId = classId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getJalvilioId() {
        return jalvilioId;
    }
    public void setJalvilioId(String jalvilioId) {
        this.jalvilioId = jalvilioId;
    }
    public String getNickName() {
        return nickName;
    }
    
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getSex() {
        return sex;
    }
    public void setSex(String sex) {
        this.sex = sex;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSchoolNames() {
        return schoolNames;
    }
    public void setSchoolNames(String schoolNames) {
        this.schoolNames = schoolNames;
    }
    public String getClassNames() {
        return classNames;
    }
    public void setClassNames(String classNames) {
        this.classNames = classNames;
    }
    public String getHeadIconUrl() {
        return headIconUrl;
    }
    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public int getOwnerType() {
        return ownerType;
    }
    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }
    public boolean isInMyGroup() {
        return inMyGroup;
    }
    public void setInMyGroup(boolean inMyGroup) {
        this.inMyGroup = inMyGroup;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getSubInfos() {
        return subInfos;
    }
    public void setSubInfos(String subInfos) {
        this.subInfos = subInfos;
    }
    public String getCoverImageUrl() {
        return coverImageUrl;
    }
    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }
}
