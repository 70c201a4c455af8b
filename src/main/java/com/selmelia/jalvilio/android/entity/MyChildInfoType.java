/*
 * Pairs one MyChildInfo with a list of MyChildInClass entries; both start null and are reached
 * through plain accessors.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

public class MyChildInfoType implements Serializable{

    private static final long serialVersionUID = 4623185583118559153L;
    
    private MyChildInfo myChildInfo;
    
    private List<MyChildInClass> myChildInClassList;

    public MyChildInfo getMyChildInfo() {
        return myChildInfo;
    }

    public void setMyChildInfo(MyChildInfo myChildInfo) {
        this.myChildInfo = myChildInfo;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<MyChildInClass> getMyChildInClassList() {
        return myChildInClassList;
    }

    public void setMyChildInClassList(List<MyChildInClass> myChildInClassList) {
        this.myChildInClassList = myChildInClassList;
    }
    
}
