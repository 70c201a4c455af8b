/*
 * Carries one recommended app for display. It holds identity and text (object id, name, icon URL,
 * remark), ordering and placement ints, launch data (init type, package, URLs, fixed value, login
 * parameter) and three flags. Every member is a plain getter or setter with no checks, so unset
 * strings are null, ints are 0 and flags are false. Unlike StudyBaoFast it has no table mapping,
 * though its launch fields share names with fields there.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

public class StudyBaoRecommendApp implements Serializable {

    /**
     * Fixed serialization version; changing it breaks reading objects serialized under the old
     * value.
     */
    private static final long serialVersionUID = 180610617668772037L;

    private String ownerUserId;
    private String objectId;
    private String objectName;
    private String objectIconUrl;
    private String objectRemark;
    /**
     * The spelling matches getRecommnendType and setRecommnendType. Renaming the field also
     * changes its serialized name, so the accessors and any stored objects are affected.
     */
    private int recommnendType;
    /**
     * An int rather than a boolean; the accepted values are not checked here.
     */
    private int showHome;
    private int sequence;
    private int initType;
    private String fullAppPic;
    private String appPackage;
    private String appUrl;
    private String downloadUrl;
    private String appFixedValue;
    private String loginParam;

    /**
     * The three flags below exist only on this object and start false. Their setters drop the "is"
     * prefix: setAddFast, setSetup and setShowTitle.
     */
    private boolean isAddFast;//是否已经被加过入口了
    private boolean isSetup;//是否已安装该应用
	private boolean isShowTitle;//是否显示标题

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(final String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(final String objectId) {
        this.objectId = objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(final String objectName) {
        this.objectName = objectName;
    }

    public String getObjectIconUrl() {
        return objectIconUrl;
    }

    public void setObjectIconUrl(final String objectIconUrl) {
        this.objectIconUrl = objectIconUrl;
    }

    public String getObjectRemark() {
        return objectRemark;
    }

    public void setObjectRemark(final String objectRemark) {
        this.objectRemark = objectRemark;
    }

    public int getRecommnendType() {
        return recommnendType;
    }

    public void setRecommnendType(final int recommnendType) {
        this.recommnendType = recommnendType;
    }

    public int getShowHome() {
        return showHome;
    }

    public void setShowHome(final int showHome) {
        this.showHome = showHome;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public int getInitType() {
        return initType;
    }

    public void setInitType(final int initType) {
        this.initType = initType;
    }

    public String getFullAppPic() {
        return fullAppPic;
    }

    public void setFullAppPic(final String fullAppPic) {
        this.fullAppPic = fullAppPic;
    }

    public String getAppPackage() { return appPackage; }

    public void setAppPackage(final String appPackage) { this.appPackage = appPackage; }

    public String getAppUrl() { return appUrl; }

    public void setAppUrl(final String appUrl) { this.appUrl = appUrl; }

    public String getDownloadUrl() { return downloadUrl; }

    public void setDownloadUrl(final String downloadUrl) { this.downloadUrl = downloadUrl; }

    public String getAppFixedValue() { return appFixedValue; }

    public void setAppFixedValue(final String appFixedValue) { this.appFixedValue = appFixedValue; }

    public String getLoginParam() { return loginParam; }

    public void setLoginParam(final String loginParam) { this.loginParam = loginParam; }

    public boolean isAddFast() { return isAddFast; }

    /**
     * The parameter is named addFast, so it assigns the isAddFast field directly without needing
     * this.
     */
    public void setAddFast(final boolean addFast) { isAddFast = addFast; }

    public boolean isSetup() { return isSetup; }

    public void setSetup(final boolean setup) { isSetup = setup; }

	public boolean isShowTitle() {
		return isShowTitle;
	}

	public void setShowTitle(final boolean showTitle) {
		isShowTitle = showTitle;
	}
}
