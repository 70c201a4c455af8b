/*
 * A serializable value holder for one entry of a points list or ranking: plain fields with getters
 * and setters and no logic, so each setter just overwrites the value and nothing is validated.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 积分明细或积分排名中的一项
 */
public class Integral implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String avatarUrl;

    /**
     * Position in the ranking; an int, so it reads 0 until set.
     */
    private int rank;

    private int score;

    /**
     * Null until set, like every object field here, since none has an initializer.
     */
    private Date time;

    /** 是否在电脑端获得 */
    private boolean pc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isPC() {
        return pc;
    }

    public void setPC(boolean pc) {
        this.pc = pc;
    }

}
