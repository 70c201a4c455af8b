/*
 * Carries the state of one vote as a serializable object: a list of options and a separate
 * progress entry, both typed VoteProgress, plus two counters, a state code, an enable flag and a
 * string field, each with a plain getter and setter.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的投票列表信息
 */
public class MyVoteList implements Serializable {

    private static final long serialVersionUID = 6749523290950159833L;

    /**
     * Serializing an instance also serializes this list and progress, so the list implementation
     * and VoteProgress must be serializable or writeObject throws NotSerializableException.
     */
    private List<VoteProgress> optionList;

    private VoteProgress progress;

    private int voteUserNum;

    private int optionType;

    private int state;

    private boolean voteEnable;

    private String checkOptionSeq;

    public List<VoteProgress> getOptionList() {
        return optionList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getOptionList.
     */
    public void setOptionList(List<VoteProgress> optionList) {
        this.optionList = optionList;
    }

    public VoteProgress getProgress() {
        return progress;
    }

    public void setProgress(VoteProgress progress) {
        this.progress = progress;
    }

    public int getVoteUserNum() {
        return voteUserNum;
    }

    public void setVoteUserNum(int voteUserNum) {
        this.voteUserNum = voteUserNum;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean getVoteEnable() {
        return voteEnable;
    }

    public void setVoteEnable(boolean voteEnable) {
        this.voteEnable = voteEnable;
    }

    public String getCheckOptionSeq() {
        return checkOptionSeq;
    }

    public void setCheckOptionSeq(String checkOptionSeq) {
        this.checkOptionSeq = checkOptionSeq;
    }

}
