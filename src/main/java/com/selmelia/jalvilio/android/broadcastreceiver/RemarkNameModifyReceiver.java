/*
 * Receives a broadcast carrying a target id, a new remark name and a group flag, and forwards the
 * change to whichever page callback is registered. Group changes also drop the in-memory cache
 * entry keyed by GROUP_USER_REMARK plus the id. Callbacks must be set through the setters before a
 * broadcast arrives, otherwise nothing is forwarded.
 */
package com.selmelia.jalvilio.android.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmelia.jalvilio.android.common.CacheIdConstants;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

public class RemarkNameModifyReceiver extends BroadcastReceiver{
    /**
     * Extra keys a sender must use when building the Intent; PARAM_IS_GROUP selects which callback
     * runs.
     */
    public static final String PARAM_IS_GROUP = "param.is.group";
    public static final String PARAM_TO_ID = "param.to.id";
    public static final String PARAM_REMARK_NAME = "param.remark.name";

    /**
     * Two separate slots, one for single contacts and one for group names, so a page can listen to
     * one kind without receiving the other.
     */
    private ChangeNameInPage changeNameInPage;
    private ChangeNameInPage changeNameForGroupNickName;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug("devuser","RemarkNameModifyReceiver");
        // A missing flag defaults to false, so such a broadcast takes the non-group path; missing
        // id or name extras arrive as null and are passed on unchanged.
        boolean isGroup = intent.getBooleanExtra(PARAM_IS_GROUP, false);
        String toId = intent.getStringExtra(PARAM_TO_ID);
        String remarkName = intent.getStringExtra(PARAM_REMARK_NAME);
        if(isGroup){
            // The cache is cleared even when no group callback is registered, so a later read
            // reloads the remark; the non-group path leaves the cache alone.
            CacheUtils.clearObjectMemoryCache(CacheIdConstants.GROUP_USER_REMARK + toId);
            LogUtils.debug("devuser","RemarkNameModifyReceiver:isGroup:"+toId);
            if(changeNameForGroupNickName != null){
                LogUtils.debug("devuser","RemarkNameModifyReceiver:callBack:isGroup");
                changeNameForGroupNickName.callBack(toId,remarkName);
            }
        }else{
            if(changeNameInPage != null){
                LogUtils.debug("devuser","RemarkNameModifyReceiver:callBack");
                changeNameInPage.callBack(toId,remarkName);
            }
        }
    }

    public void setChangeNameInPage(ChangeNameInPage changeNameInPage) {
        this.changeNameInPage = changeNameInPage;
    }

    public void setChangeNameForGroupNickName(ChangeNameInPage changeNameForGroupNickName) {
        this.changeNameForGroupNickName = changeNameForGroupNickName;
    }

    /**
     * 备注成员的或者群聊中群名称，群昵称
     */
    public static interface ChangeNameInPage {
        void callBack(String toId, String remarkName);
    }
}
