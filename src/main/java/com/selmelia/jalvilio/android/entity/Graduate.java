/*
 * Plain holder for a grade's id, name and a checked flag, with no persistence or validation.
 */
package com.selmelia.jalvilio.android.entity;

public class Graduate {

    private String gradeId;
    private String gName;
    private boolean checked;

    public Graduate() {

    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Sets only name and flag; gradeId stays null until setGradeId is called.
     */
    public Graduate(String gName, boolean checked) {
        this.gName = gName;
        this.checked = checked;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getgName() {
        return gName;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

}
