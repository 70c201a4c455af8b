/*
 * Wraps a LearningCircle with an int type and maps each type constant to a compact cache index
 * from 0 to 6. Callers get one index per kind of item plus the total number of such indices.
 */
package com.selmelia.jalvilio.android.entity.learning;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class LearningCircleItem {
    // 操作
    public final static int TYPE_OPERATION = 0;
    // 分享
    public final static int TYPE_SHARE = 1;
    // 图片语音
    public final static int TYPE_IMAGE_VOICE = 5;
    // 文档
    public final static int TYPE_DOCUMENT = 6;
    // 网页
    public final static int TYPE_WEB = 7;
    // 视频
    public final static int TYPE_VIDEO = 8;
    //其它
    public final static int TYPE_OTHER=99;
    /**
     * 缓存类别
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, Integer> type2CacheMap;
    
    static {
        // Filled once in the static initializer and never changed afterward by this class, so
        // getCacheTypeCount always returns 7 and every mapped index is below it.
        type2CacheMap = new HashMap<Integer, Integer>();
        type2CacheMap.put(TYPE_OPERATION, 0);
        type2CacheMap.put(TYPE_SHARE, 1);
        type2CacheMap.put(TYPE_IMAGE_VOICE, 2);
        type2CacheMap.put(TYPE_DOCUMENT, 3);
        type2CacheMap.put(TYPE_WEB, 4);
        type2CacheMap.put(TYPE_OTHER, 5);
        type2CacheMap.put(TYPE_VIDEO, 6);
    }
    private int type;
    private LearningCircle learningCircle;

    public LearningCircleItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LearningCircle getLearningCircle() {
        return learningCircle;
    }

    public void setLearningCircle(LearningCircle learningCircle) {
        this.learningCircle = learningCircle;
    }
    
    /**
     * Looks up this.type. An unmapped type falls back to the value of TYPE_IMAGE_VOICE, which is
     * 5. For example, type 3 yields 5, the same index TYPE_OTHER maps to, while TYPE_IMAGE_VOICE
     * itself maps to 2.
     */
    public int getCacheType(){
        Integer cacheType = type2CacheMap.get(this.type);
        return cacheType == null ? TYPE_IMAGE_VOICE : cacheType;
    }
    
    public static int getCacheTypeCount(){
        return type2CacheMap.size();
    }

}
