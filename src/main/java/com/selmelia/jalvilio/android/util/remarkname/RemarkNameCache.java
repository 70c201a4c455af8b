/*
 * Caches remark names loaded from the database: one static map for a user's personal remarks, and
 * one map per group kept in CacheUtils. Each getter loads from its DAO on first use and returns
 * the cached map after that. setFriendRemarkMapNull clears the personal map so the next
 * getRemarkMap reloads it.
 */
package com.selmelia.jalvilio.android.util.remarkname;

import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.util.Map;

public class RemarkNameCache {
	
    /**
     * Keyed by target user id. It is loaded for whichever userId first calls getRemarkMap and
     * returned unchanged for any later userId until it is cleared.
     */
    private static Map<String,String> remarkMap = null;
    
    public static Map<String,String> getRemarkMap(String userId){
        if(remarkMap == null){
            remarkMap = DBManager.getNameRemarkDao().getAllRemarkName(userId);
        }
        return remarkMap;
    }
    
    public static void setFriendRemarkMapNull() {
        remarkMap = null;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> getGroupUserRemarkMap(String groupId) {
        // Each group gets its own cache entry, keyed by "group_user_remark" followed by the group
        // id.
        Object object = CacheUtils.getObjectFromCache("group_user_remark" + groupId);
        Map<String, String> map = null;
        if (object == null) {
            LogUtils.debug("devlog", "群聊缓存获取新map");
            map = DBManager.getMsgGroupMemberDaoAdapter().getAllMemberRemarkName(groupId);
            CacheUtils.setObjectToCache("group_user_remark" + groupId, map);
        } else {
            map = (Map<String, String>) object;
        }
        return map;
    }
}
