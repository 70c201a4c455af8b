/*
 * Holds one app entry as a plain serializable record and maps it to a row of the table named by
 * TABLE_NAME. The string constants are the column names, and toContentValues reads each persisted
 * field and puts it under its matching column, turning the two booleans into 1 or 0. The fields
 * number, isSetup and subApps have no column and are never written by toContentValues, so they
 * live only in memory or in serialized copies. No field is checked or given a default, so strings
 * stay null and ints stay 0 until a setter runs.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class StudyBaoFast implements Serializable {
	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1384651570061869111L;

	/** 表名 **/
	public static final String TABLE_NAME = "study_work_recommend";

	public static final String APP_ID = "app_id";

	public static final String OWNER_USER_ID = "owner_user_id";

	/** 应用名称 **/
	public static final String APP_NAME = "app_name";

	/** 应用logo **/
	public static final String APP_LOGO = "app_logo";

	/** 应用地址 **/
	public static final String APP_URL = "app_url";

	/** 应用下载地址 **/
	public static final String DOWNLOAD_URL = "download_url";

	/** 应用包名 **/
	public static final String APP_PACKAGE = "app_package";

	/** 应用描述 **/
	public static final String REMARK = "remark";

	/** 应用初始化方式 0:webView，1:系统浏览器, 2:app **/
	public static final String INIT_TYPE = "init_type";

	/** 是否OAuth认证，0：否；1：是 **/
	public static final String IS_OAUTH = "is_oauth";

	/** 应用固定参数 **/
	public static final String APP_FIXED_VALUE = "app_fixed_value";

	/** 登录参数 **/
	public static final String LOGIN_PARAM = "login_param";
	
	/**
	 * The field behind this column is named code rather than appCode, so getCode and setCode are
	 * what feed APP_CODE.
	 */
	public static final String APP_CODE = "app_code";

	/** 收费类型:0免费；1收费 **/
	public static final String FEE_TYPE = "fee_type";
	
	/** 子类型:0不是多级应用，1多级应用 **/
	public static final String CATEGORY_ID = "category_id";

	/** 应用说明页面 **/
	public static final String INFO_URL = "info_url";
	
	/** 学校是否可以使用 **/
	public static final String EXPERIENCE_PERMIT = "experience_permit";
	
	/** 显示顺序 **/
	public static final String DISPLAY_ORDER = "display_order";
	
	/**
	 * BAR_COLOR is stored as the string held in barColor, while BAR_HIDDEN and CUSTOM_BACK hold
	 * booleans stored as the integers 1 or 0 by toContentValues.
	 */
	public static final String BAR_COLOR = "bar_color";
	
	public static final String BAR_HIDDEN = "bar_hidden";
	
	public static final String CUSTOM_BACK = "custom_back";
	
	/**不支持的系统版本，以逗号分隔**/
	public static final String UNSUPPORT_SYSTEM_VERSION = "unsupport_system_version";

	private String appId;

	private String ownerUserId;

	private String appName;

	private String appLogo;

	private String appUrl;

	private String downloadUrl;

	private String appPackage;

	private String remark;

	/**
	 * Holds the INIT_TYPE values described on that constant (0, 1 or 2); nothing here rejects any
	 * other number.
	 */
	private int initType;

	/**
	 * Kept as an int 0 or 1 rather than a boolean and written to IS_OAUTH unchanged.
	 */
	private int isOAuth;

	private String appFixedValue;

	private String loginParam;

	/**
	 * Not written by toContentValues, so a value set here is lost once the entry is only reloaded
	 * from the table.
	 */
	private int number;

	/**
	 * Memory-only like number; its setter is setIsSetup and its getter isSetup.
	 */
	private boolean isSetup;
	
	private String code;
	
	private int feeType;
	
	private int categoryId;
	
	private String infoUrl;
	
	private int experiencePermit;
	
	private int displayOrder;
	
	private boolean barHidden;
	
	private boolean customBack;
	
	private String barColor;
	
	private String unSupportSystemVersion;

	/**
	 * Memory-only; no column exists for it and toContentValues skips it.
	 */
	private String[] subApps;

	/**
	 * Builds a new ContentValues on every call. Null strings are put as null values, so an insert
	 * writes NULL for those columns instead of leaving them out. Int fields that were never set
	 * are written as 0.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(APP_ID, appId);
		cv.put(OWNER_USER_ID, ownerUserId);
		cv.put(APP_NAME, appName);
		cv.put(APP_LOGO, appLogo);
		cv.put(APP_URL, appUrl);
		cv.put(DOWNLOAD_URL, downloadUrl);
		cv.put(APP_PACKAGE, appPackage);
		cv.put(REMARK, remark);
		
		// The ints go in as Integer values, so an entry whose initType was never set is stored
		// with INIT_TYPE 0.
		cv.put(INIT_TYPE, initType);
		cv.put(IS_OAUTH, isOAuth);
		cv.put(APP_FIXED_VALUE, appFixedValue);
		cv.put(LOGIN_PARAM, loginParam);
		cv.put(APP_CODE, code);
		cv.put(FEE_TYPE, feeType);
		cv.put(CATEGORY_ID, categoryId);
		cv.put(INFO_URL, infoUrl);
		cv.put(EXPERIENCE_PERMIT, experiencePermit);
		cv.put(DISPLAY_ORDER, displayOrder);
		cv.put(BAR_COLOR, barColor);
		// Booleans become integers: barHidden true gives BAR_HIDDEN 1, false gives 0; customBack
		// is handled the same way.
		cv.put(BAR_HIDDEN, barHidden ? 1 : 0);
		cv.put(CUSTOM_BACK, customBack ? 1 : 0);
		cv.put(UNSUPPORT_SYSTEM_VERSION, unSupportSystemVersion);
		return cv;
	}

	public String[] getSubApps() {
		return subApps;
	}

	/**
	 * Keeps the array that was passed in, so later changes the caller makes to that array show up
	 * here.
	 */
	public void setSubApps(String[] subApps) {
		this.subApps = subApps;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public boolean isSetup() {
		return isSetup;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setIsSetup(boolean isSetup) {
		this.isSetup = isSetup;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public void setInitType(int initType) {
		this.initType = initType;
	}

	public void setIsOAuth(int isOAuth) {
		this.isOAuth = isOAuth;
	}

	public void setAppFixedValue(String appFixedValue) {
		this.appFixedValue = appFixedValue;
	}

	public void setLoginParam(String loginParam) {
		this.loginParam = loginParam;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLoginParam() {
		return loginParam;
	}

	public int getInitType() {
		return initType;
	}

	public int getIsOAuth() {
		return isOAuth;
	}

	public String getAppFixedValue() {
		return appFixedValue;
	}

	public String getOwnerUserId() {
		return ownerUserId;
	}

	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppLogo() {
		return appLogo;
	}

	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

	public boolean isBarHidden() {
		return barHidden;
	}

	public void setBarHidden(boolean barHidden) {
		this.barHidden = barHidden;
	}

	public String getBarColor() {
		return barColor;
	}

	public void setBarColor(String barColor) {
		this.barColor = barColor;
	}

	public boolean isCustomBack() {
		return customBack;
	}

	public void setCustomBack(boolean customBack) {
		this.customBack = customBack;
	}

	public int getFeeType() {
		return feeType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public int getExperiencePermit() {
		return experiencePermit;
	}

	public void setExperiencePermit(int experiencePermit) {
		this.experiencePermit = experiencePermit;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getUnSupportSystemVersion() {
		return unSupportSystemVersion;
	}

	public void setUnSupportSystemVersion(String unSupportSystemVersion) {
		this.unSupportSystemVersion = unSupportSystemVersion;
	}

}
