/*
 * Menu item built on BaseMenuDto that pairs a Clazz with a Class<?> and an Android Bundle, storing
 * the three and returning them unchanged.
 */
package com.selmelia.jalvilio.android.entity;

import android.os.Bundle;
import java.io.Serializable;

/**
 * 点击后打开班级页面的菜单项
 */
public class ActivityClazzMenuDto extends BaseMenuDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Clazz clazz;

    /**
     * Any class may be stored here because the type is unbounded, and nothing checks it when it is
     * set.
     */
    private Class<?> activityClass;

    private Bundle bundle;

    public ActivityClazzMenuDto() {
    }

    /**
     * Stores the three arguments as given, including null.
     */
    public ActivityClazzMenuDto(Clazz clazz, Class<?> activityClass, Bundle bundle) {
        this.clazz = clazz;
        this.activityClass = activityClass;
        this.bundle = bundle;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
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

}
