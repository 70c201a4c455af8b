/*
 * Singleton over DBManager's message-detail DAO adapter. It lists chat messages for a user,
 * optionally narrowed to a target type and id, and deletes them per conversation or for the whole
 * user. Every method forwards its arguments unchanged.
 */
package com.selmelia.jalvilio.android.model.weixin;

import android.content.Context;

import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;

import java.util.List;

public class MsgDetailModel {
    private static final MsgDetailModel instance = new MsgDetailModel();
    private Context context;

    private MsgDetailModel() {
    }

    public static MsgDetailModel instance(Context context) {
        // Contexts are compared by reference. The static instance holds a reference to whichever
        // Context was passed most recently.
        if (instance.context != context) {
            instance.context = context;
        }
        return instance;
    }

    public List<MsgDetail> getMsgDetails(String userId, int toType, String toId) {
        return DBManager.getMsgDetailDaoAdapter().getMsgDetails(userId, toType, toId);
    }

    public void removeMsgsByToIdAndUserId(String currentUserId, int chatGroup, String groupId) {
        DBManager.getMsgDetailDaoAdapter().removeMsgsByToIdAndUserId(currentUserId, chatGroup, groupId);
    }

    public void removeAllMsgDetailByUserId(String currentUserId) {
        DBManager.getMsgDetailDaoAdapter().removeAllMsgDetailByUserId(currentUserId);
    }

    public List<MsgDetail> getMsgDetailsByUserId(String userId) {
        return DBManager.getMsgDetailDaoAdapter().getMsgDetailsByUserId(userId);
    }

}
