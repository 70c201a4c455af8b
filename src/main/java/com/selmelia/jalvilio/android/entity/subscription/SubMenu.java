/*
 * Serializable first- or second-level menu of a subscription account, and its conversion to a row
 * of the sub-menu table. Second-level menus hang off a first-level one in secondMenuList. That
 * list is not part of the row, so each child must be saved as a row of its own.
 */
package com.selmelia.jalvilio.android.entity.subscription;

import android.content.ContentValues;
import java.io.Serializable;
import java.util.List;

/**
 * 公众号菜单（一级或二级），对应 appstore_sub_menu 表；a first-level menu has no secondMenuId.
 */
public class SubMenu implements Serializable {
    private static final long serialVersionUID = 1L;

    private String publicId;

    private String firstMenuId;

    private String secondMenuId;

    private String menuName;

    /**
     * Position among sibling menus; the value is stored as given and not sorted here.
     */
    private int displayOrder;

    /** 事件类型：1文字 5网址 7富文本 */
    private int eventType;

    private String content;

    /**
     * Kept as a long and written to the row unchanged.
     */
    private long creationTime;

    /** 二级菜单 */
    private List<SubMenu> secondMenuList;

    /**
     * Builds one table row with eight columns named after the fields. secondMenuList is left out,
     * and a first-level menu writes a null secondMenuId.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("publicId", publicId);
        values.put("firstMenuId", firstMenuId);
        values.put("secondMenuId", secondMenuId);
        values.put("menuName", menuName);
        values.put("displayOrder", displayOrder);
        values.put("eventType", eventType);
        values.put("content", content);
        values.put("creationTime", creationTime);
        return values;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getFirstMenuId() {
        return firstMenuId;
    }

    public void setFirstMenuId(String firstMenuId) {
        this.firstMenuId = firstMenuId;
    }

    public String getSecondMenuId() {
        return secondMenuId;
    }

    public void setSecondMenuId(String secondMenuId) {
        this.secondMenuId = secondMenuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public List<SubMenu> getSecondMenuList() {
        return secondMenuList;
    }

    public void setSecondMenuList(List<SubMenu> secondMenuList) {
        this.secondMenuList = secondMenuList;
    }

}
