/*
 * Wraps one entry of a class-circle feed: an integer type code plus an optional GroupShare. The
 * static map turns the sparse type codes (0, 1, 2, 5 to 9 and 99) into a dense index from 0 to 8,
 * which getCacheType reads and getCacheTypeCount sizes.
 */
package com.selmelia.jalvilio.android.adapter.clazzcircle;

import android.annotation.SuppressLint;

import com.selmelia.jalvilio.android.entity.GroupShare;

import java.util.HashMap;
import java.util.Map;

public class ClassCircleItem {


    public static final int TYPE_OPERATION = 0;
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_NOTICE = 2;
    public static final int TYPE_IMAGE_AND_VOICE = 5;
    public static final int TYPE_DOCUMENT = 6;
    public static final int TYPE_ELSE = 99;
    public static final int TYPE_WEB = 7;
    //视频
    public static final int TYPE_VIDEO=8;
    //投票
    public static final int TYPE_VOTE=9;

    /**
     * Keys are type codes and values are the dense index, so its size, 9, is also the number of
     * distinct indexes.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, Integer> type2CacheMap = new HashMap<Integer, Integer>();

    static {
        type2CacheMap.put(TYPE_OPERATION, 0);
        type2CacheMap.put(TYPE_SHARE, 1);
        type2CacheMap.put(TYPE_NOTICE, 2);
        type2CacheMap.put(TYPE_IMAGE_AND_VOICE, 3);
        type2CacheMap.put(TYPE_DOCUMENT, 4);

        type2CacheMap.put(TYPE_ELSE, 5);

        type2CacheMap.put(TYPE_WEB, 6);
        type2CacheMap.put(TYPE_VIDEO,7);
        type2CacheMap.put(TYPE_VOTE,8);
    }


    /**
     * Can change after construction through setType, and getCacheType always follows the current
     * value.
     */
    private int type;

    private GroupShare groupShare;

    public ClassCircleItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public GroupShare getGroupShare() {
        return groupShare;
    }

    public void setGroupShare(GroupShare groupShare) {
        this.groupShare = groupShare;
    }

    /**
     * A type missing from the map yields the value of TYPE_IMAGE_AND_VOICE, which is 5, the same
     * index TYPE_ELSE maps to; for example type 4 returns 5.
     */
    public int getCacheType() {
        Integer cacheType = type2CacheMap.get(type);
        return cacheType == null ? TYPE_IMAGE_AND_VOICE : cacheType;
    }

    public static int getCacheTypeCount() {
        return type2CacheMap.size();
    }
}
