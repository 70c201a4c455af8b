/*
 * Holds three visibility switches, one each for teachers, parents and friends, with two
 * constructors and plain accessors.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

public class MobilePrivacy implements Serializable {

    private static final long serialVersionUID = 3271813042394472501L;
    
    private boolean teacherVisible;
    private boolean parentVisible;
    private boolean friendVisible;
    
    /**
     * All three flags start false.
     */
    public MobilePrivacy() {}
    
    /**
     * The arguments go in the order teacher, parent, friend; swapping two booleans still compiles
     * but sets the wrong group.
     */
    public MobilePrivacy(boolean teacherVisible, boolean parentVisible, boolean friendVisible) {
        this.teacherVisible = teacherVisible;
        this.parentVisible = parentVisible;
        this.friendVisible = friendVisible;
    }
    
    public boolean isTeacherVisible() {
        return teacherVisible;
    }

    public void setTeacherVisible(boolean teacherVisible) {
        this.teacherVisible = teacherVisible;
    }

    public boolean isParentVisible() {
        return parentVisible;
    }

    public void setParentVisible(boolean parentVisible) {
        this.parentVisible = parentVisible;
    }

    public boolean isFriendVisible() {
        return friendVisible;
    }

    public void setFriendVisible(boolean friendVisible) {
        this.friendVisible = friendVisible;
    }
}
