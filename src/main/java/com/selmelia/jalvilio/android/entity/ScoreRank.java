/*
 * Serializable row of a score ranking, with an int rank, a name and a score, and plain accessors.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 成绩排名中的一项
 */
public class ScoreRank implements Serializable {
    private static final long serialVersionUID = 1L;

    private int rank;

    private String name;

    /**
     * Score is kept as text, so it is shown as given and never compared numerically by this class.
     */
    private String score;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

}
