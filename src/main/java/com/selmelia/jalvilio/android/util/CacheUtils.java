/*
 * Static front for two in-memory caches from AnCacheUtils, one for objects and one for bitmaps.
 * Null or empty keys and null values are filtered out before any call reaches them. Home-page data
 * lives as a single map in the object cache under one fixed key, so all its entries vanish when
 * that key is removed or the object cache is cleared. Timed entries turn a minute count into an
 * absolute millisecond deadline. The no-argument clearAll also resets the friend remark-name cache
 * and LocalImageLoaderFace, while the other clear methods touch only the AnCacheUtils caches.
 */
package com.selmelia.jalvilio.android.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selmelia.andframe.bigapple.cache.AnCacheUtils;
import com.selmelia.jalvilio.android.util.bitmaploader.LocalImageLoaderFace;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameCache;

import java.util.HashMap;
import java.util.Map;

public abstract class CacheUtils {
	
	/**
	 * These constants count minutes, the unit setObjectToCacheExpiryTime multiplies by 60 * 1000:
	 * 10, 30, 60 and 5.
	 */
	public final static int TEN_MINUTES = 10;
	
	public final static int HALF_HOUR = TEN_MINUTES * 3;
	
	public final static int ONE_HOUR = HALF_HOUR * 2;
	
	public final static int FIVE_MINUTES = TEN_MINUTES / 2;
	
	/**
	 * 获取对象缓存
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
    public static Object getObjectFromCache(String key){
		if(TextUtils.isEmpty(key)){
		    return null;
        }
		
		return AnCacheUtils.getObjectMemoryCache().get(key);
	}
	
	/**
	 * 设置对象到缓存
	 * @param key
	 * @param object
	 */
	public static void setObjectToCache(String key, Object object){
		if(TextUtils.isEmpty(key) || object == null){
		    return;
        }
		
		AnCacheUtils.getObjectMemoryCache().put(key, object);
	}

    public static void setHomePageCache(String key, Object object){
        // Reads the map, adds the entry and stores the map again, so a map that was absent or
        // evicted is put back. A duplicate key replaces its earlier value.
        Object cache = getObjectFromCache("cache.in.homepage");
        Map<String, Object> hp;
        if(cache == null){
            hp = new HashMap<String, Object>();
        } else {
            hp = (Map<String, Object>) cache;
        }
        hp.put(key, object);
        setObjectToCache("cache.in.homepage", hp);
    }

    public static Object getHomePageCache(String key){
        Object cache = getObjectFromCache("cache.in.homepage");
        // Null when the home-page map was never stored or has been removed from the object cache.
        if(cache == null){
            return null;
        } else {
            Map<String, Object> hp = (Map<String, Object>) cache;
            return hp.get(key);
        }
    }
	
	public static void setObjectToCacheExpiryTime(String key, Object object, int expiryTime){
		if(TextUtils.isEmpty(key) || object == null){
		    return;
        }
		
		// Absolute deadline in milliseconds; for example, expiryTime 10 gives now + 600000.
		long timePoint = System.currentTimeMillis() + expiryTime * 60 * 1000;
		
		AnCacheUtils.getObjectMemoryCache().put(key, object, timePoint);
	}
	
	/**
	 * 获取位图缓存
	 * @param key
	 * @return
	 */
	public static Bitmap getBitmapFromCache(String key){
		if(TextUtils.isEmpty(key)){
		    return null;
        }
		
		return AnCacheUtils.getBitmapMemoryCache().get(key);
	}
	
	/**
	 * 设置位图到缓存
	 * @param key
	 * @param bitmap
	 */
	public static void setBitmapToCache(String key, Bitmap bitmap){
		if(TextUtils.isEmpty(key) || bitmap == null){
		    return;
        }
		
		AnCacheUtils.getBitmapMemoryCache().put(key, bitmap);
	}
	
	/**
	 * 清理缓存
	 */
	public static void clearAll(){
	    // 清理好友备注名缓存
	    RemarkNameCache.setFriendRemarkMapNull();
		
		AnCacheUtils.getObjectMemoryCache().removeAll();
		
		AnCacheUtils.getBitmapMemoryCache().removeAll();
		
		LocalImageLoaderFace.clearCacheAll();
	}
	
	/**
     * 清理对象缓存
     */
    public static void clearObjectMemoryCache(){
        AnCacheUtils.getObjectMemoryCache().removeAll();
    }
    
    /**
     * 清理位图缓存
     */
    public static void clearBitmapMemoryCache(){
        AnCacheUtils.getBitmapMemoryCache().removeAll();
    }
	
	/**
	 * 根据key清理缓存
	 * @param key
	 */
	public static void clearAll(String key){
		// Removes the key from both caches. Home-page entries stay unless the key is
		// "cache.in.homepage" itself.
		AnCacheUtils.getObjectMemoryCache().remove(key);
		
		AnCacheUtils.getBitmapMemoryCache().remove(key);
	}
    
    /**
     * 根据key清理对象缓存
     * @param key
     */
    public static void clearObjectMemoryCache(String key){
        AnCacheUtils.getObjectMemoryCache().remove(key);
    }
    
    /**
     * 根据key清理位图缓存
     * @param key
     */
    public static void clearBitmapMemoryCache(String key){
        AnCacheUtils.getBitmapMemoryCache().remove(key);
    }
}
