/*
 * Wraps a user, a class or a group share, plus a checked flag, so any of the three can appear as
 * one selectable entry in a selection menu.
 */
package com.selmelia.jalvilio.android.entity;

/**
 * 选择菜单DTO，将以下对象封装成选择菜单对象作为选择对象元素
 */
public class SelectionMenuDto extends BaseMenuDto {

    /** 用户对象 */
    private EtohUser user;
    /** 班级对象 */
    private Clazz clazz;
    /** 班级共享对象 */
    private GroupShare share;
    /** 是否选择标识 */
    private boolean isChecked = false;

    /**
     * Each constructor fills exactly one of user, clazz or share and leaves the other two null;
     * the one-argument forms leave isChecked false, and all of them run the BaseMenuDto
     * no-argument constructor implicitly.
     */
    public SelectionMenuDto(EtohUser user) {
        this.user = user;
    }

    public SelectionMenuDto(EtohUser user, boolean isChecked) {
        this.user = user;
        this.isChecked = isChecked;
    }

    public SelectionMenuDto(Clazz clazz) {
        this.clazz = clazz;
    }

    public SelectionMenuDto(Clazz clazz, boolean isChecked) {
        this.clazz = clazz;
        this.isChecked = isChecked;
    }

    public SelectionMenuDto(GroupShare share) {
        this.share = share;
    }

    public SelectionMenuDto(GroupShare share, boolean isChecked) {
        this.share = share;
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public EtohUser getUser() {
        return user;
    }

    /**
     * The setters act independently, so after construction an instance can hold more than one
     * wrapped object at once.
     */
    public void setUser(EtohUser user) {
        this.user = user;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public GroupShare getShare() {
        return share;
    }

    public void setShare(GroupShare share) {
        this.share = share;
    }

}
