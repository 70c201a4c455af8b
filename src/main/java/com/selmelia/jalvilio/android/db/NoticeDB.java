/*
 * Keeps one SharedPreferences file per user id and offers typed getters and setters, plus
 * fixed-key helpers for flags, ids, timestamps and a photo URL. Every setter opens an editor,
 * writes one value and commits it straight away, so each call is a separate write. Helper keys are
 * made by joining a fixed prefix to an id. The bulk methods scan getAll() and pick entries by key
 * prefix, either to remove them or to collect them. When a key is absent, the getters fall back to
 * defaults: an empty string, 0, or a boolean that depends on the method.
 */
package com.selmelia.jalvilio.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NoticeDB {
	/**
	 * Every method reads and writes through this one object, set in the constructor. Two instances
	 * built with the same userId therefore work on the same stored entries.
	 */
	SharedPreferences preferences;

	public NoticeDB(Context context, String userId) {
		// MODE_PRIVATE limits the file to this app; the userId string becomes the preferences file
		// name.
		preferences = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
	}

	/**
	 * remove key
	 */
	public void removeKey(String key) {
		Editor editor = preferences.edit();
		editor.remove(key);
		// commit() writes synchronously before returning, and every setter below follows this same
		// edit, put, commit pattern.
		editor.commit();
	}

	public void setStringValue(String targetId, String value) {
		Editor editor = preferences.edit();
		editor.putString(targetId, value);
		editor.commit();
	}

	public String getStringValue(String targetId) {
		// A missing key yields an empty string rather than null.
		return preferences.getString(targetId, "");
	}

	public void setBooleanValue(String targetId, boolean val) {
		Editor editor = preferences.edit();
		editor.putBoolean(targetId, val);
		editor.commit();
	}

	public boolean getBooleanValue(String targetId) {
		return preferences.getBoolean(targetId, false);
	}

	public boolean getBooleanValue(String targetId,boolean defaultVal) {
		return preferences.getBoolean(targetId, defaultVal);
	}


	/**
	 * The lock is on this instance only, and setIntegerValue writes the same kind of value without
	 * taking it.
	 */
	public synchronized void setIntVal(String targetId, int value) {
		Editor editor = preferences.edit();
		editor.putInt(targetId, value);
		editor.commit();
	}

	/**
	 * This is a read-modify-write: with 3 stored and count 2 the key becomes 5, and an absent key
	 * counts from 0. Being synchronized, two concurrent calls on this instance cannot both read
	 * the old value and lose an increment.
	 */
	public synchronized void addIntVal(String targetId, int count) {
		int val = preferences.getInt(targetId, 0);
		Editor editor = preferences.edit();
		editor.putInt(targetId, val + count);
		editor.commit();
	}

	public void setIntegerValue(String targetId, int value) {
		Editor editor = preferences.edit();
		editor.putInt(targetId, value);
		editor.commit();
	}

	public int getIntegerValue(String targetId) {
		return preferences.getInt(targetId, 0);
	}

	public void setLongValue(String targetId, long value) {
		Editor editor = preferences.edit();
		editor.putLong(targetId, value);
		editor.commit();
	}

	public long getLongValue(String targetId) {
		return preferences.getLong(targetId, 0);
	}

	/**
	 * 不打扰模式
	 * 
	 * @param targetId
	 * @return
	 */
	public boolean getNoticeState(String targetId) {
		// The default is true, unlike getBooleanValue, so an id that was never written reads as
		// true.
		return preferences.getBoolean(targetId, true);
	}

	/**
	 * 头像
	 * 
	 * @return
	 */
	public String getPhotoUrl() {
		return preferences.getString("url", "");
	}

	/**
	 * 头像
	 * 
	 * @param uri
	 */
	public void setPhotoUrl(String uri) {
		Editor editor = preferences.edit();
		editor.putString("url", uri);
		editor.commit();
	}

	/**
	 * 不打扰模式
	 * 
	 * @param userId
	 * @return
	 */
	public boolean getNoticeClosed(String userId) {
		// The key is the prefix joined to the id with no separator, so userId "u1" reads
		// "notice_is_closeu1". It defaults to true when unset.
		return preferences.getBoolean("notice_is_close" + userId, true);
	}

	/**
	 * 设置不打扰模式
	 * 
	 * @param userId
	 * @param isClose
	 */
	public void setNoticeClosed(String userId, boolean isClose) {
		Editor editor = preferences.edit();
		editor.putBoolean("notice_is_close" + userId, isClose);
		editor.commit();
	}

	/**
	 * 广告是否关闭
	 * 
	 * @return
	 */
	public boolean getAdvertClosed() {
		// Defaults to false when never set, unlike getNoticeClosed.
		return preferences.getBoolean("advertisement_is_close", false);
	}

	/**
	 * 设置广告是否关闭
	 * 
	 * @param isClose
	 */
	public void setAdvertClosed(boolean isClose) {
		Editor editor = preferences.edit();
		editor.putBoolean("advertisement_is_close", isClose);
		editor.commit();
	}

	/**
	 * 通知Id
	 * 
	 * @param userId
	 * @return
	 */
	public String getNoticeId(String userId) {
		// Returns an empty string when no id was stored for this user.
		return preferences.getString("notice_Id" + userId, "");
	}

	/**
	 * 设置通知id
	 * 
	 * @param userId
	 * @param noticeId
	 */
	public void setNoticeId(String userId, String noticeId) {
		Editor editor = preferences.edit();
		editor.putString("notice_Id" + userId, noticeId);
		editor.commit();
	}

	/**
	 * 获取订阅号缓存日期
	 * 
	 * @param publicId
	 * @return
	 */
	public long getSubMenuDate(String publicId) {
		// Returns 0 when no date was ever stored for this publicId.
		return preferences.getLong("subscription_" + publicId, 0);
	}

	/**
	 * 设置订阅号缓存日期
	 * 
	 * @param publicId
	 * @param date
	 */
	public void setSubMenuDate(String publicId, long date) {
		Editor editor = preferences.edit();
		editor.putLong("subscription_" + publicId, date);
		editor.commit();
	}

	/**
	 * 启动数据缓存日期
	 * 
	 * @param userId
	 * @return
	 */
	public long getStartDate(String userId) {
		return preferences.getLong("start_" + userId, 0);
	}

	/**
	 * 设置启动数据缓存日期
	 * 
	 * @param userId
	 * @param date
	 */
	public void setStartDate(String userId, long date) {
		Editor editor = preferences.edit();
		editor.putLong("start_" + userId, date);
		editor.commit();
	}

	/**
	 * 我的学习圈缓存日期
	 * 
	 * @param userId
	 * @return
	 */
	public long getLearningDate(String userId) {
		return preferences.getLong("learning_update_" + userId, 0);
	}

	/**
	 * 学习圈缓存日期
	 * 
	 * @param userId
	 * @param date
	 */
	public void setLearningDate(String userId, long date) {
		Editor editor = preferences.edit();
		editor.putLong("learning_update_" + userId, date);
		editor.commit();
	}

	/**
	 * 删除所有缓存
	 */
	public void deleteAllCache() {
		// Scans every stored key and removes those with any of the five prefixes below, with one
		// commit per removal; all other keys stay.
		Map<String, ?> map = preferences.getAll();
		Set<String> keySet = map.keySet();
		Iterator<String> iterator = keySet.iterator();
		String key;
		while (iterator.hasNext()) {
			key = iterator.next();
			if(key.startsWith("comment_") || key.startsWith("reply_")
					|| key.startsWith("chat_draft") || key.startsWith("LearningCircle")
			||key.startsWith("load.classmember.time:")){
					removeKey(key);
			}
		}

        //提交日志时间需要重置
        removeKey("log.upload.time");
	}

    /**
     * 删除以指定前缀开头的缓存
     */
    public void deleteStartWith(String ...delKeys) {
        // A key is removed when it starts with at least one of delKeys; called with no arguments,
        // nothing is removed.
        Map<String, ?> map = preferences.getAll();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            boolean doDel = false;
            for (String str : delKeys) {
                // Stopping at the first matching prefix means each key is removed at most once.
                if (key.startsWith(str)) {
                    doDel = true;
                    break;
                }
            }
            if (doDel) {
                removeKey(key);
            }
        }
    }
	/**
	 * 删除学习圈缓存
	 */
	public void deleteLearningCircleCache(String loginedUserId, String friendId) {
		Map<String, ?> map = preferences.getAll();
		Set<String> keySet = map.keySet();
		Iterator<String> iterator = keySet.iterator();
		String key;
		while (iterator.hasNext()) {
			key = iterator.next();
			// The prefix is plain concatenation, so users "u1" and "f2" give "LearningCircleu1f2".
			if (key.startsWith("LearningCircle" + loginedUserId + friendId)) {
				removeKey(key);
			}
		}
	}

	/**
	 * 获得所有置顶
	 */
	public Map<String, Long> getAllTopTime() {
		Map<String, Long> result = new HashMap<String, Long>();
		Map<String, ?> map = preferences.getAll();
		Set<String> keySet = map.keySet();
		Iterator<String> iterator = keySet.iterator();
		String key;
		while (iterator.hasNext()) {
			key = iterator.next();
			// Keys with these prefixes must hold long values, since getLong reads them. The result
			// keeps the full key, prefix included, mapped to its stored time.
			if(key.startsWith("ATT") || key.startsWith("CTT")
					 || key.startsWith("PTT")){ //ATT 应用  CTT 聊天  PTT 公共号
				long time = preferences.getLong(key, 0);
				result.put(key, time);
			}

		}
		return result;
	}

	/**
	 * 判断是否存在key
	 * 
	 * @param key
	 * @return
	 */
	public boolean hasKey(String key) {
		boolean hasKey = false;
		// True whenever the key is present, whatever type its value has.
		if (preferences.contains(key)) {
			hasKey = true;
		}
		return hasKey;
	}

}
