/*
 * Holds one user's profile as a lazily created singleton, backed by a single JSON string kept by
 * PreferencesManager. init must supply the Context before the first getInstance call, because
 * creating the instance reads the stored JSON right away. Every setter afterwards serialises all
 * twenty-one fields and writes the whole string back. Avatar is the one field that skips its
 * setter when restored or cleared, so its host prefix is not applied twice.
 */
package com.galnerex.mrouter.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoConfigs {

    /**
     * Context passed to PreferencesManager on every load and save; it stays null until init is
     * called.
     */
    private static Context sContext;
    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static UserInfoConfigs sUserInfoConfigs;

    private String id;

    private String mobile;

    private String userName;

    private String trueName;

    private int sex;

    /**
     * Holds the full URL, because setAvatar prepends the host while loading and clearing assign
     * this field directly.
     */
    private String avatar;

    private String role;

    private int isVip;

    private String vipEndtime;

    private String studentId;

    private String studentState;

    private String schoolId;

    private String schoolName;

    private String classId;

    private String className;

    private int gradeId;

    private String gradeName;

    private int versionId;

    private int period;

    private String periodName;

    private String userId;

    /**
     * Must run before getInstance or any setter, since both reach PreferencesManager through this
     * context.
     */
    public static void init(Context context) {
        sContext = context;
    }

    private UserInfoConfigs() {

    }

    /**
     * On first use this builds the instance and fills it from storage; later calls return the same
     * object without reading storage again.
     */
    public static UserInfoConfigs getInstance() {
        if (sUserInfoConfigs == null) {
            sUserInfoConfigs = new UserInfoConfigs();
            loadUserInfo(sUserInfoConfigs);
        }
        return sUserInfoConfigs;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
        saveUserInfo();
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        saveUserInfo();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        saveUserInfo();
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
        saveUserInfo();
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
        saveUserInfo();
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        // A relative path such as /a/1.png is stored as the host string followed by /a/1.png, so
        // passing a value that is already prefixed would prefix it a second time.
        this.avatar = "http://avatar-cdn.example" + avatar;
        saveUserInfo();
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
        saveUserInfo();
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
        saveUserInfo();
    }

    public String getVipEndtime() {
        return vipEndtime;
    }

    public void setVipEndtime(String vipEndtime) {
        this.vipEndtime = vipEndtime;
        saveUserInfo();
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
        saveUserInfo();
    }

    public String getStudentState() {
        return studentState;
    }

    public void setStudentState(String studentState) {
        this.studentState = studentState;
        saveUserInfo();
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
        saveUserInfo();
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
        saveUserInfo();
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
        saveUserInfo();
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
        saveUserInfo();
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
        saveUserInfo();
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
        saveUserInfo();
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
        saveUserInfo();
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
        saveUserInfo();
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
        saveUserInfo();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        saveUserInfo();
    }

    /**
     * Rebuilds the whole record from the getters instead of changing one key, so each setter call
     * rewrites every stored field.
     */
    private void saveUserInfo() {
        JSONObject configsJson = new JSONObject();
        try {
            configsJson.put("id", getId());
            configsJson.put("mobile", getMobile());
            configsJson.put("userName", getUserName());
            configsJson.put("trueName", getTrueName());
            configsJson.put("sex", getSex());
            configsJson.put("avatar", getAvatar());
            configsJson.put("role", getRole());
            configsJson.put("isVip", getIsVip());
            configsJson.put("vipEndtime", getVipEndtime());
            configsJson.put("studentId", getStudentId());
            configsJson.put("studentState", getStudentState());
            configsJson.put("schoolId", getSchoolId());
            configsJson.put("schoolName", getSchoolName());
            configsJson.put("classId", getClassId());
            configsJson.put("className", getClassName());
            configsJson.put("gradeId", getGradeId());
            configsJson.put("gradeName", getGradeName());
            configsJson.put("versionId", getVersionId());
            configsJson.put("period", getPeriod());
            configsJson.put("periodName", getPeriodName());
            configsJson.put("userId", getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when a put throws, writing whichever keys were added before the exception.
        PreferencesManager.getInstance(sContext).writeUserInfoJson(configsJson.toString());
    }

    /**
     * Restores fields through the public setters, so each one also triggers a full save while
     * later fields still hold their defaults. Overwriting the stored string mid-load loses
     * nothing, because every value comes from the jsonObject already parsed in memory.
     */
    private static void loadUserInfo(UserInfoConfigs configs) {
        String jsonStr = PreferencesManager.getInstance(sContext).readUserInfoJson();
        // With no stored record (null or empty), every field keeps its Java default: null for
        // strings and 0 for ints.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            // optString yields an empty string and optInt yields 0 for a missing key, so a record
            // lacking some keys still loads.
            JSONObject jsonObject = new JSONObject(jsonStr);
            configs.setId(jsonObject.optString("id"));
            configs.setMobile(jsonObject.optString("mobile"));
            configs.setUserName(jsonObject.optString("userName"));
            configs.setTrueName(jsonObject.optString("trueName"));
            configs.setSex(jsonObject.optInt("sex"));
            // the stored avatar already carries the host prefix
            configs.avatar = jsonObject.optString("avatar");
            // The avatar assigned directly just above is written to storage by the save inside
            // this setRole call.
            configs.setRole(jsonObject.optString("role"));
            configs.setIsVip(jsonObject.optInt("isVip"));
            configs.setVipEndtime(jsonObject.optString("vipEndtime"));
            configs.setStudentId(jsonObject.optString("studentId"));
            configs.setStudentState(jsonObject.optString("studentState"));
            configs.setSchoolId(jsonObject.optString("schoolId"));
            configs.setSchoolName(jsonObject.optString("schoolName"));
            configs.setClassId(jsonObject.optString("classId"));
            configs.setClassName(jsonObject.optString("className"));
            configs.setGradeId(jsonObject.optInt("gradeId"));
            configs.setGradeName(jsonObject.optString("gradeName"));
            configs.setVersionId(jsonObject.optInt("versionId"));
            configs.setPeriod(jsonObject.optInt("period"));
            configs.setPeriodName(jsonObject.optString("periodName"));
            configs.setUserId(jsonObject.optString("userId"));
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so malformed text leaves every field
            // at its default.
            e.printStackTrace();
        }
    }

    /**
     * Resets every field to an empty string or 0 on the shared instance and saves after each step,
     * so storage ends up holding an emptied record rather than no record.
     */
    public void cleaner() {
        getInstance().setId("");
        getInstance().setMobile("");
        getInstance().setUserName("");
        getInstance().setTrueName("");
        getInstance().setSex(0);
        // Assigned directly so the cleared avatar is empty rather than the bare host prefix; the
        // save in the following setRole call stores it.
        getInstance().avatar = "";
        getInstance().setRole("");
        getInstance().setIsVip(0);
        getInstance().setVipEndtime("");
        getInstance().setStudentId("");
        getInstance().setStudentState("");
        getInstance().setSchoolId("");
        getInstance().setSchoolName("");
        getInstance().setClassId("");
        getInstance().setClassName("");
        getInstance().setGradeId(0);
        getInstance().setGradeName("");
        getInstance().setVersionId(0);
        getInstance().setPeriod(0);
        getInstance().setPeriodName("");
        getInstance().setUserId("");
    }
}
