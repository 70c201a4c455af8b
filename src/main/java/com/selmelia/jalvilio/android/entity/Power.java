/*
 * Serializable selectable item built on BaseMenuDto, with level id and name, avatar, job, pinyin
 * keys and two flags. Identity rests on levelId alone, so items that differ only in name or flags
 * count as the same element in a HashSet.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 可选择的下级单位或人员（发通知时的接收范围）。Two items are equal when their level ids are
 * equal, so a freshly loaded item matches one already selected.
 */
public class Power extends BaseMenuDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String levelId;

    private String levelName;

    private String avatarUrl;

    /** 职务 */
    private String job = "";

    /**
     * pinYin, like job above, starts as an empty string rather than null, so callers can use it
     * without a null check unless a setter is later given null.
     */
    private String pinYin = "";

    private String firstLetter = "#";

    /** 是否有下级 */
    private boolean hasNext;

    /** 是否可选 */
    private boolean selectEnable;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Power)) {
            return false;
        }
        // With a null levelId, this item equals only another item whose levelId is also null.
        String other = ((Power) o).levelId;
        return levelId == null ? other == null : levelId.equals(other);
    }

    @Override
    public int hashCode() {
        // Null levelId hashes to 0, which matches equals treating all null-id items as equal.
        return levelId == null ? 0 : levelId.hashCode();
    }

    public String getLevelId() {
        return levelId;
    }

    /**
     * Changing levelId after an item is in a HashSet or HashMap changes its hash, so the item can
     * no longer be found there.
     */
    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public boolean isSelectEnable() {
        return selectEnable;
    }

    public void setSelectEnable(boolean selectEnable) {
        this.selectEnable = selectEnable;
    }

}
