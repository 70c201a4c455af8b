/*
 * Serializable model of a graduated class for one owner user, with its id, name, section and year
 * codes, grade, and a checked flag used only for selection on a page.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 毕业班级，对应 graduated_clazz 表
 */
public class GraduatedClazz implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The user this row belongs to, kept separate from the class id.
     */
    private String ownerUserId;

    private String id;

    private String name;

    /** 学段 */
    private int section;

    /** 毕业年份 */
    private int graduateYear;

    private String gradeId;

    private String gradeName;

    /** 页面中是否选中 */
    private boolean checked;

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * section and graduateYear are plain ints that default to 0 when unset, and no range is
     * checked.
     */
    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public int getGraduateYear() {
        return graduateYear;
    }

    public void setGraduateYear(int graduateYear) {
        this.graduateYear = graduateYear;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * A view state that defaults to false. Because it is not transient, a deserialized instance
     * carries whatever value was serialized.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
