package com.galnerex.library.adapter.base.entity;

/**
 * An item of a list whose rows come in several kinds; the kind picks the row layout.
 */
public abstract class MultiItemEntity {

    protected int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
