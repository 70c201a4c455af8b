/*
 * Serializable pair of a level id and a level name for one entry in a list of lower-level units;
 * both are plain strings that stay null until set.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 下级单位列表中的一项（市、区县、学校、班级）
 */
public class Common implements Serializable {
    private static final long serialVersionUID = 1L;

    private String levelId;

    private String levelName;

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

}
