/*
 * Pairs a CircleShare with a display type and maps the sparse type constants -1, 0, 1, 6, 7 and 8
 * onto the dense indices 0 to 5.
 */
package com.selmelia.jalvilio.android.adapter.mycircle;

import android.annotation.SuppressLint;

import com.selmelia.jalvilio.android.entity.CircleShare;

import java.util.HashMap;
import java.util.Map;

/**
 * 圈子列表项 有不同的样式
 */
public class CircleShareItem {
    public static final int TYPE_NEW_MSG = -1;
    public static final int TYPE_UNKNOW = 0;
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_DOCUMENT = 6;
    public static final int TYPE_WEB = 7;
    public static final int TYPE_VIDEO = 8;

    /**
     * Defaults to 0, which is TYPE_UNKNOW, when the no-argument constructor is used.
     */
    private int type;

    private CircleShare circleShare;

    public CircleShareItem() {
    }

    public CircleShareItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CircleShare getCircleShare() {
        return circleShare;
    }

    public void setCircleShare(CircleShare circleShare) {
        this.circleShare = circleShare;
    }

    /**
     * 获取缓存视图数量
     */
    public static int getCacheTypeCount() {
        // Returns 6, one index for each mapped type.
        return type2CacheMap.size();
    }

    public int getCacheType() {
        // An unmapped type, such as 3, falls back to index 0, the same index as TYPE_NEW_MSG.
        Integer cacheType = type2CacheMap.get(type);
        return cacheType == null ? 0 : cacheType;
    }

    /**
     * The map is declared before the static block, and static initializers run in order, so the
     * map exists when the block fills it.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, Integer> type2CacheMap = new HashMap<Integer, Integer>();

    static {
        type2CacheMap.put(TYPE_NEW_MSG, 0);

        type2CacheMap.put(TYPE_UNKNOW, 1);
        type2CacheMap.put(TYPE_SHARE, 2);
        type2CacheMap.put(TYPE_DOCUMENT, 3);
        type2CacheMap.put(TYPE_WEB, 4);
        type2CacheMap.put(TYPE_VIDEO, 5);
    }
}
