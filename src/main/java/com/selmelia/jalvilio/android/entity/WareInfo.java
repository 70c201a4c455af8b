/*
 * Describes a purchasable ware: its name, a permanent flag held as an int, an end time held as a
 * long, and its list of prices. It has only accessors with no checks, and priceList stays null
 * until set.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

public class WareInfo implements Serializable {

    private static final long serialVersionUID = 6662781217353148166L;
    private int isPermanent;
    /**
     * Stays 0 until set; this class does not fix its unit and does not compare it with
     * isPermanent.
     */
    private long endTime;
    private String wareName;
    //价格
    private List<WarePrice> priceList;
    public int getIsPermanent() {
        return isPermanent;
    }
    public void setIsPermanent(int isPermanent) {
        this.isPermanent = isPermanent;
    }
    public long getEndTime() {
        return endTime;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public String getWareName() {
        return wareName;
    }
    public void setWareName(String wareName) {
        this.wareName = wareName;
    }
    public List<WarePrice> getPriceList() {
        return priceList;
    }
    public void setPriceList(List<WarePrice> priceList) {
        this.priceList = priceList;
    }
}
