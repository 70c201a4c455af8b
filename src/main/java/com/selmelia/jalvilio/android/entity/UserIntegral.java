/*
 * Holds a user's points summary: level and that level's score cap, sign-in streak and whether the
 * user signed in today, sign score, total and usable score, and a list of score detail items. All
 * members are plain accessors except getScoreDetails, which never returns null.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserIntegral implements Serializable {

    private static final long serialVersionUID = 4478443378527714928L;
    private String userId;
    private int level;
    private int levelMaxScore;
    private List<Integral> scoreDetails;
    private int signDays;
    private boolean signInToday; 
    private int signScore;
    private int totalScore;
    /**
     * Kept separately from totalScore; nothing here links or bounds the two.
     */
    private int useableScore;
    
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public int getLevelMaxScore() {
        return levelMaxScore;
    }
    public void setLevelMaxScore(int levelMaxScore) {
        this.levelMaxScore = levelMaxScore;
    }
    public List<Integral> getScoreDetails() {
        // On the first call with a null list, a new empty ArrayList is stored and returned, so
        // items added through the returned list stay on this object. After setScoreDetails(null),
        // the next call creates a fresh empty list.
        if(scoreDetails == null){
            scoreDetails = new ArrayList<Integral>();
        }
        return scoreDetails;
    }
    public void setScoreDetails(List<Integral> scoreDetails) {
        this.scoreDetails = scoreDetails;
    }
    public int getSignDays() {
        return signDays;
    }
    public void setSignDays(int signDays) {
        this.signDays = signDays;
    }
    public boolean isSignInToday() {
        return signInToday;
    }
    public void setSignInToday(boolean signInToday) {
        this.signInToday = signInToday;
    }
    public int getSignScore() {
        return signScore;
    }
    public void setSignScore(int signScore) {
        this.signScore = signScore;
    }
    public int getTotalScore() {
        return totalScore;
    }
    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
    public int getUseableScore() {
        return useableScore;
    }
    public void setUseableScore(int useableScore) {
        this.useableScore = useableScore;
    }
    
}
