/*
 * Holds one line of text split into a left part, a right part and the whole, plus an int share and
 * a flag. It is Serializable and has accessors only, with no logic.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

public class HtmlLine implements Serializable{

    private static final long serialVersionUID = 5353391640449109691L;
    
    /**
     * 一个totalHtmlLine，是个字符串，包括左和右
     */
    private String leftStr;
    /**
     * rightStr and allStr are set separately from leftStr; nothing here checks that allStr joins
     * the other two.
     */
    private String rightStr;
    private String allStr;

    /**
     * 如果>50，则为右边，否则为左边
     */
    private int rightPer = 0;
    
    /**
     * isLine starts false, and setLine is the only way to change it.
     */
    private boolean isLine = false;

    public String getLeftStr() {
        return leftStr;
    }

    public void setLeftStr(String leftStr) {
        this.leftStr = leftStr;
    }

    public String getRightStr() {
        return rightStr;
    }

    public void setRightStr(String rightStr) {
        this.rightStr = rightStr;
    }

    public String getAllStr() {
        return allStr;
    }

    public void setAllStr(String allStr) {
        this.allStr = allStr;
    }

    public int getRightPer() {
        return rightPer;
    }

    public void setRightPer(int rightPer) {
        this.rightPer = rightPer;
    }

    public boolean isLine() {
        return isLine;
    }

    public void setLine(boolean isLine) {
        this.isLine = isLine;
    }

}
