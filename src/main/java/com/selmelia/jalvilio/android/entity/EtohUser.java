/*
 * Holds one user's profile and maps it to the etoh_user table: toContentValues writes eight
 * columns whose keys match getAllColumns, while phone, sex, pinyin, grouping and display fields
 * live only in memory. The extra details exist in two linked forms, a DetailDto list and a
 * delimited extInfo string. setExtInfoList and the six-argument constructor rebuild the string
 * from the list, and setExtInfo rebuilds the list from the string, so the two stay in step only
 * when changed through those methods. Equality and hashing use userId alone.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * e托幼用户信息实体
 */
public class EtohUser implements Serializable {

    private static final long serialVersionUID = -2243675680449535006L;

    /**
     * Table and column keys shared by toContentValues and getAllColumns, so a rename has to be
     * made in one place for both.
     */
    public static final String TABLE_NAME = "etoh_user";

    public static final String USER_ID = "user_id";

    public static final String USERNAME = "username";

    public static final String NAME = "name";

    public static final String OWNER_TYPE = "owner_type";

    public static final String IS_FRIEND = "is_friend";
    public static final String UPDATE_TIME = "update_time";

    public static final String HEAD_ICON_URL = "head_icon_url";

    public static final String EXT_INFO = "ext_info";
    private String headIconUrl;

    private String userId;
    private String username;
    private String name;
    private String phone;
    private String sex;
    private Date updateTime;
    /**
     * Starts as "" rather than null, so getPinyin returns an empty string until setPinyin is
     * called.
     */
    private String pinyin = "";
    /**
     * Set only through setFirstLetter, which derives it from a full pinyin string; it holds one
     * uppercase letter or "#".
     */
    private String firstLetter;
    private String sequence;
    private int inMyGroup;
    private String showName;
    private boolean isClientUser = false;
    private boolean ifTop = false;
    private int isHeadMaster;
    private String subInfo;
    private int ownerType;

    /** 拓展信息*/

    private ArrayList<DetailDto> extInfoList;

    /**
     * Delimited form of extInfoList, e.g. "class&&A1||role&&teacher"; this string is what goes
     * into the ext_info column.
     */
    private String extInfo;

    private boolean isFriend;

    private boolean hasLogin;
    public EtohUser() {
    }

    /**
     * Leaves username, extInfoList and extInfo null, so toContentValues stores null for ext_info.
     */
    public EtohUser(String userId, String name, int ownerType, boolean isFriend) {
        this.userId = userId;
        this.name = name;
        this.ownerType = ownerType;
        this.isFriend = isFriend;
    }

    /**
     * extInfo is derived from extInfoList here, so a row written right after construction already
     * carries the extra details.
     */
    public EtohUser(String userId, String username, String name, int ownerType, ArrayList<DetailDto> extInfoList, boolean isFriend) {
        this.userId = userId;
        this.username = username;
        this.name = name;
        this.ownerType = ownerType;
        this.extInfoList = extInfoList;
        generateExtInfoStr();
        this.isFriend = isFriend;
    }

    /**
     * Joins each entry as name&&value followed by "||", then drops the final two characters:
     * entries (class, A1) and (role, teacher) give "class&&A1||role&&teacher||", trimmed to
     * "class&&A1||role&&teacher". A null or empty list returns early with "", which also keeps the
     * two deletes from running on an empty builder.
     */
    private void generateExtInfoStr() {
        if (extInfoList == null || extInfoList.isEmpty()) {
            extInfo = "";
            return;
        }
        StringBuilder str = new StringBuilder();
        for (DetailDto dto : extInfoList) {
            str.append(dto.getName()).append("&&").append(dto.getValue()).append("||");
        }
        str.deleteCharAt(str.length() - 1);
        str.deleteCharAt(str.length() - 1);
        extInfo = str.toString();
    }

    /**
     * Always replaces extInfoList with a new list, so an empty or null extInfo yields an empty
     * list rather than null. StringUtils.split treats "||" and "&&" as sets of separator
     * characters and skips empty tokens, so a single '|' or '&' also splits; names and values must
     * contain neither for a round trip through generateExtInfoStr to give back the same entries.
     */
    private void generateExtInfoList() {
        extInfoList = new ArrayList<DetailDto>();
        if (StringUtils.isEmpty(extInfo)) {
            return;
        }
        String[] lines = StringUtils.split(extInfo, "||");
        for (String s : lines) {
            String[] array = StringUtils.split(s, "&&");
            // A chunk without "&&", such as "class", becomes the entry (class, "").
            extInfoList.add(new DetailDto(array[0], array.length > 1 ? array[1] : ""));
        }
    }

    /**
     * Copies five identity fields from userInfo; a null argument leaves this object unchanged, and
     * extInfo, isFriend and updateTime are not touched here.
     */
    public void setNewEtohUser(UserInfo userInfo) {
        if (userInfo != null) {
            this.userId = userInfo.getUserId();
            this.username = userInfo.getUserName();
            this.name = userInfo.getName();
            this.ownerType = userInfo.getOwnerType();
            this.headIconUrl = userInfo.getHeadIconUrl();
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(USER_ID, userId);
        values.put(USERNAME, username);
        values.put(NAME, name);
        values.put(OWNER_TYPE, ownerType);
        values.put(EXT_INFO, extInfo);

        // The boolean is stored as the integer 1 or 0.
        values.put(IS_FRIEND, isFriend ? 1 : 0);
        // A null updateTime is written as the current time formatted by DateUtils, but the field
        // itself stays null.
        values.put(UPDATE_TIME, DateUtils.date2StringBySecond(updateTime == null ? new Date() : updateTime));
        values.put(HEAD_ICON_URL, headIconUrl);

        return values;
    }

    /**
     * Same eight columns, with the same names, as the keys written by toContentValues.
     */
    public static String[] getAllColumns() {
        return new String[] { USER_ID, USERNAME, NAME, OWNER_TYPE, EXT_INFO, IS_FRIEND, UPDATE_TIME, HEAD_ICON_URL };
    }

    public boolean isHasLogin() {
        return hasLogin;
    }

    public void setHasLogin(boolean hasLogin) {
        this.hasLogin = hasLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public ArrayList<DetailDto> getExtInfoList() {
        return extInfoList;
    }

    /**
     * Also regenerates extInfo from the new list; later changes to the list's contents are not
     * reflected until this is called again.
     */
    public void setExtInfoList(ArrayList<DetailDto> extInfoList) {
        this.extInfoList = extInfoList;
        generateExtInfoStr();
    }

    /**
     * Also rebuilds extInfoList from the new string, replacing any list set earlier.
     */
    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        generateExtInfoList();
    }

    public String getExtInfo() {
        return extInfo;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public boolean isClientUser() {
        return isClientUser;
    }

    public void setClientUser(boolean isClientUser) {
        this.isClientUser = isClientUser;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public int getInMyGroup() {
        return inMyGroup;
    }

    public void setInMyGroup(int inMyGroup) {
        this.inMyGroup = inMyGroup;
    }

    public boolean isIfTop() {
        return ifTop;
    }

    public void setIfTop(boolean ifTop) {
        this.ifTop = ifTop;
    }

    public String getSubInfo() {
        return subInfo;
    }

    public void setSubInfo(String subInfo) {
        this.subInfo = subInfo;
    }

    public int getIsHeadMaster() {
        return isHeadMaster;
    }

    public void setIsHeadMaster(int isHeadMaster) {
        this.isHeadMaster = isHeadMaster;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getShowName() {
        return showName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    /**
     * Derives the letter from the first character of fullPinYin, not from the pinyin field, and
     * does not store the argument: "Zhang" gives "Z", while "zhang", "3ren" or an empty or null
     * value give "#", since only an uppercase A to Z is kept.
     */
    public void setFirstLetter(String fullPinYin) {
        if (Validators.isEmpty(fullPinYin)) {
            firstLetter = "#";
            return;
        }
        String letter = fullPinYin.substring(0, 1);
        if (letter.matches("[A-Z]")) {
            firstLetter = letter;
        } else {
            firstLetter = "#";
        }
    }

    /**
     * Uses only userId: 31 plus its hash, or 31 when userId is null, which matches equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    /**
     * Two users are equal when their userIds are equal, including both null; the exact class must
     * match, so a subclass instance never equals an EtohUser.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EtohUser other = (EtohUser) obj;
        if (userId == null) {
            if (other.userId != null)
                return false;
        } else if (!userId.equals(other.userId))
            return false;
        return true;
    }
}
