/*
 * Holds one child as linked to an owning user: head image, ids, name, code, relationship and an
 * int map type, all through plain getters and setters with no logic.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

public class MyChildInfo implements Serializable{

    private static final long serialVersionUID = -5874659094432044345L;
    
    /**
     * childHead is declared among the methods, before the other fields; its position does not
     * change its default of null.
     */
    private String childHead;
    public String getChildHead() {
        return childHead;
    }

    public void setChildHead(String childHead) {
        this.childHead = childHead;
    }

    /**
     * ownerUserId and childId are separate strings; nothing here ties them together or checks that
     * they are set.
     */
    private String ownerUserId;
    // 孩子id
    private String childId;
    
    private String childName;
    
    private String jalvilioCode;
    
    private String relationship;
    
    /**
     * mapType is a raw int that starts at 0; this class defines no codes for it.
     */
    private int mapType;
    
    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getChildId() {
        return childId;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getJalvilioCode() {
        return jalvilioCode;
    }

    public void setJalvilioCode(String jalvilioCode) {
        this.jalvilioCode = jalvilioCode;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }
    
    
    
    
}
