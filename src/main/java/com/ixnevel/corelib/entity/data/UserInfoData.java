/*
 * Holds a student's class and school, each as an id and a name, in plain fields with getters and
 * setters. No method validates or converts anything, so a field that the reply leaves out stays
 * null.
 */
package com.ixnevel.corelib.entity.data;

/**
 * The class and school of a student, as the class-change reply gives them.
 */
public class UserInfoData {

    private String class_id;
    private String class_name;
    private String school_id;
    private String school_name;

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }
}
