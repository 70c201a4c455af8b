/*
 * Holds the profile and session data of a signed-in user: ids, user type, ticket, school details,
 * contacts, classes, children, and a set of int switches and settings. Apart from the constructor
 * and the three role checks, every method is a plain getter or setter. isTeacher, isParent and
 * isStudent test userType by identity, so all three are false while userType is null. Because it
 * is Serializable, serializing it also writes WebsiteConfig, any non-null lists and their
 * elements, so those types must be serializable too.
 */
package com.selmelia.jalvilio.android.entity;

import com.selmelia.jalvilio.android.enums.UserType;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginedUser implements Serializable {
    private static final long serialVersionUID = -6229047100625035066L;

    // 皮肤
    public static int SKIN_DEFAULT = 0; /* 默认 */
    /**
     * skinType takes whatever value SKIN_DEFAULT holds when an instance is built; setSkinType is
     * the way to pick SKIN_BLUE.
     */
    public static int SKIN_BLUE = 2; /* 蓝色 */

    private String regionId;
    private String schoolId;
    private UserType userType;
    private String userId;
    private int unitType;

    private String username;
    private String password;
    /**
     * ticket is a plain string; nothing here checks, refreshes or clears it.
     */
    private String ticket;
    private String nickName;
    private int level;
    private WebsiteConfig websiteConfig;
    private String schoolName;
    private String sequence;
    private String headIcon;
    private String coverImageUrl;
    private String logoPath;
    private String syncUserId; // 数字校园云中的用户id

    /**
     * Only schoolContactList is created by the constructor; classList and childList start null, so
     * callers must check them before use.
     */
    private ArrayList<SchoolContactElement> schoolContactList;
    private ArrayList<Clazz> classList;
    private ArrayList<Student> childList;

    private String phone;
    /**
     * isJxhdEnable starts true, unlike the other boolean and int switches, which start false or 0.
     */
    private boolean isJxhdEnable = true;
    private int skinType = SKIN_DEFAULT;

    // 是否展示校园排行；0：否，1：是
    private int scoreRankEnable;
    private String shortName;

    // 是否允许发送成绩短信；0：否，1：是
    private int smsEnable;

    // 记录个人信息的来源 1 自己设置 2 办公室统一设置 3 学校 同步
    private int setType;
    // 是否开启考勤
    private int openAttendance;
    private String szxyUserName;
    private int dataOption; //是否显示成绩排名
    private int underOption;//是否允许考生查看试卷
    // 定位类型 0：不使用百度地图，1：使用正常百度地图，2：查看更详细的百度地图
    private int mapType;
    // 是否登录OA统计登录失败信息
    private boolean isLogin;
    private String sexName;
    private String oaApiDomain;
    // 是否设置过密码
    private int passwordSet;
    /**
     * Starts with an empty contact list, so getSchoolContactList returns non-null unless
     * setSchoolContactList is given null.
     */
    public LoginedUser() {
        schoolContactList = new ArrayList<SchoolContactElement>();
    }

    public int getScoreRankEnable() {
        return scoreRankEnable;
    }

    public void setScoreRankEnable(int scoreRankEnable) {
        this.scoreRankEnable = scoreRankEnable;
    }

    public int getSmsEnable() {
        return smsEnable;
    }

    public void setSmsEnable(int smsEnable) {
        this.smsEnable = smsEnable;
    }

    public int getOpenAttendance() {
        return openAttendance;
    }

    public void setOpenAttendance(int openAttendance) {
        this.openAttendance = openAttendance;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }
    
    public int getDataOption() {
        return dataOption;
    }

    public void setDataOption(int dataOption) {
        this.dataOption = dataOption;
    }
    
   public int getUnderOption() {
        return underOption;
    }

    public void setUnderOption(int underOption) {
        this.underOption = underOption;
    }

    /**
     * Returns true unless setJxhdEnable(false) has been called.
     */
    public boolean isJxhdEnable() {
        return isJxhdEnable;
    }

    public void setJxhdEnable(boolean isJxhdEnable) {
        this.isJxhdEnable = isJxhdEnable;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    public void setWebsiteConfig(WebsiteConfig websiteConfig) {
        this.websiteConfig = websiteConfig;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Compares by reference with ==; a null userType gives false rather than an exception.
     */
    public boolean isTeacher() {
        return (UserType.TEACHER == userType);
    }

    public boolean isParent() {
        return (UserType.PARENT == userType);
    }

    public boolean isStudent() {
        return (UserType.STUDENT == userType);
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * Returns the stored list itself or null; changes made through it alter this user's data.
     */
    public ArrayList<Clazz> getClassList() {
        return classList;
    }

    /**
     * Stores the given list reference, so the caller and this object share it afterwards.
     */
    public void setClassList(ArrayList<Clazz> classList) {
        this.classList = classList;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    /**
     * Returns the live list, so adding contacts through it updates this user directly.
     */
    public ArrayList<SchoolContactElement> getSchoolContactList() {
        return schoolContactList;
    }

    public void setSchoolContactList(ArrayList<SchoolContactElement> schoolContactList) {
        this.schoolContactList = schoolContactList;
    }

    public ArrayList<Student> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<Student> childList) {
        this.childList = childList;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public int getSetType() {
        return setType;
    }

    public void setSetType(int setType) {
        this.setType = setType;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSzxyUserName() {
        return szxyUserName;
    }

    public void setSzxyUserName(String szxyUserName) {
        this.szxyUserName = szxyUserName;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Starts false until setLogin(true) is called.
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getSexName() {
        return sexName;
    }

    public void setSexName(String sexName) {
        this.sexName = sexName;
    }

    public String getOaApiDomain() {
        return oaApiDomain;
    }

    public void setOaApiDomain(String oaApiDomain) {
        this.oaApiDomain = oaApiDomain;
    }

    public String getSyncUserId() {
        return syncUserId;
    }

    public void setSyncUserId(String syncUserId) {
        this.syncUserId = syncUserId;
    }

    /**
     * Returns the value set at construction unless changed; setSkinType accepts any int, not only
     * the two skin constants.
     */
    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

	/**
	 * passwordSet is an int with no range check and is 0 until set.
	 */
	public int getPasswordSet() {
		return passwordSet;
	}

	public void setPasswordSet(int passwordSet) {
		this.passwordSet = passwordSet;
	}

}
