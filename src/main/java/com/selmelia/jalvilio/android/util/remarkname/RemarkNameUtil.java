/*
 * Picks the name to display for another user: a personal remark first, then a group-member remark
 * when a group id is given, and otherwise the name the caller passed in. All lookups go through
 * RemarkNameCache, so only the first call for a group reaches the database.
 */
package com.selmelia.jalvilio.android.util.remarkname;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Map;

public class RemarkNameUtil {
    
    /**
     * Example: if there is no personal remark for toUserId and group "g1" maps it to "Ann", this
     * returns "Ann". If the group has no remark either, it returns name unchanged.
     */
    public static String getShowName(String userId,String toUserId,String groupId,String name){
        Map<String,String> map = RemarkNameCache.getRemarkMap(userId);
        String tempName = map.get(toUserId);
        if(Validators.isEmpty(tempName)){
            if (!Validators.isEmpty(groupId)) {
                Map<String, String> groupMap = RemarkNameCache.getGroupUserRemarkMap(groupId);
                tempName = groupMap.get(toUserId);
                if (!Validators.isEmpty(tempName)) {
                    return tempName;
                }
            }
            return name;
        }
        return tempName;
    }
    
    /**
     * Skips the lookup when either id is empty or a user is viewing themself. It passes an empty
     * group id, so only personal remarks apply.
     */
    public static String getShowName(String userId,String toUserId,String name){
        if (!Validators.isEmpty(userId) && !Validators.isEmpty(toUserId) && !userId.equals(toUserId)) {
            return getShowName(userId, toUserId,"", name);
        }
        return name;
    }
    
    public static String getShowNameByGroupId(String toUserId,String groupId, String name){
        if (!Validators.isEmpty(groupId)) {
            Map<String, String> groupMap = RemarkNameCache.getGroupUserRemarkMap(groupId);
            String tempName = groupMap.get(toUserId);
            if (!Validators.isEmpty(tempName)) {
                return tempName;
            }
        }
        return name;
    }
}
