package com.selmelia.android.lib.wheel.adapter;

/**
 * Adapter interface
 */
public interface WheelAdapter<T> {

    /**
     * 返回当前数据的数量
     *
     * @return the items count
     */
    int getItemsCount();

    /**
     * 根据索引返回数据
     *
     * @param index the item index
     * @return the item data
     */
    T getItem(int index);

    /**
     * Reverse of getItem: maps an item back to its position.
     */
    int indexOf(T item);
}
