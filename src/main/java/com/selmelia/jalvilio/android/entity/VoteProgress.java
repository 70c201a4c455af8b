/*
 * Serializable tally for one vote option, with its sequence as text, its content and its vote
 * count, all with plain accessors.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 投票的一个选项及票数
 */
public class VoteProgress implements Serializable {
    private static final long serialVersionUID = 1L;

    private String optionSeq;

    private String content;

    /**
     * Count as an int that reads 0 until set; nothing here sums or checks it.
     */
    private int voteNum;

    public String getOptionSeq() {
        return optionSeq;
    }

    public void setOptionSeq(String optionSeq) {
        this.optionSeq = optionSeq;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVoteNum() {
        return voteNum;
    }

    public void setVoteNum(int voteNum) {
        this.voteNum = voteNum;
    }

}
