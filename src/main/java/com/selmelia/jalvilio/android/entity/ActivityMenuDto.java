/*
 * Describes a menu entry that opens an Android activity: it carries the activity class to start
 * and a Bundle of extras, plus either an EtohUser or a Clazz as context.
 */
package com.selmelia.jalvilio.android.entity;

import android.os.Bundle;

/**
 * 用于页面跳转的Dto
 */
public class ActivityMenuDto extends BaseMenuDto {

    private EtohUser user;
    private Class<?> activityClass;
    private Bundle bundle;
    private Clazz clazz;

    /**
     * Leaves clazz null, while the other constructor leaves user null, so readers must check which
     * one is set.
     */
    public ActivityMenuDto(EtohUser user, Class<?> activityClass, Bundle bundle) {
        this.user = user;
        this.activityClass = activityClass;
        this.bundle = bundle;
    }

    public ActivityMenuDto(Clazz clazz, Class<?> activityClass, Bundle bundle) {
        this.clazz = clazz;
        this.activityClass = activityClass;
        this.bundle = bundle;
    }

    /**
     * All fields start null and are filled through the setters.
     */
    public ActivityMenuDto() {
    }

    public EtohUser getUser() {
        return user;
    }

    public void setUser(EtohUser user) {
        this.user = user;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

}
