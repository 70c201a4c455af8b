/*
 * Holds one account's settings for the personal subscription center: the account id, the appoint
 * value, an integer custom-menu switch and an update stamp. toContentValues flattens these into a
 * row for the appstore_sub_data table. A list of SubMenu entries rides along in memory only.
 */
package com.selmelia.jalvilio.android.entity.subscription;

import android.content.ContentValues;

import java.util.List;

/**
 * 客户端个人订阅中心模型
 * 
 */
public class SubData {
    public static final String TABLE_NAME = "appstore_sub_data";
    public static final String PUBLICID = "publicId";
    public static final String APPOINT = "appoint";
    public static final String MENUENABLE = "menuEnable"; // 自定义菜单开关
    public static final String UPDATESTAMP = "updatestamp";
    private String id;
    private String appoint;
    private int menuEnable;
    private String updatestamp;
    /**
     * Kept in memory only: toContentValues writes no menu entries, so any menu rows must be stored
     * separately.
     */
    List<SubMenu> subMenuList;

    /**
     * The account id goes under the publicId column rather than a column named id. A null appoint
     * is written as an empty string, matching what getAppoint returns, so the stored row and the
     * getter agree. The update stamp is put as-is, so it may be null.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PUBLICID, id);
        if (appoint == null) {
            values.put(APPOINT, "");
        } else {
            values.put(APPOINT, appoint);
        }
        values.put(MENUENABLE, menuEnable);
        values.put(UPDATESTAMP, updatestamp);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppoint() {// 如果appoint为null，返回""
        return appoint == null ? "" : appoint;
    }

    public void setAppoint(String appoint) {
        this.appoint = appoint;
    }

    public int getMenuEnable() {
        return menuEnable;
    }

    public void setMenuEnable(int menuEnable) {
        this.menuEnable = menuEnable;
    }

    public String getUpdatestamp() {
        return updatestamp;
    }

    public void setUpdatestamp(String updatestamp) {
        this.updatestamp = updatestamp;
    }

    public List<SubMenu> getSubMenuList() {
        return subMenuList;
    }

    public void setSubMenuList(List<SubMenu> subMenuList) {
        this.subMenuList = subMenuList;
    }

}
