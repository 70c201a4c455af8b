/*
 * Builds the extension JSON attached to outgoing chat messages, the display text for recalled and
 * group-notice messages, and the broadcast that asks the home message panel to refresh from local
 * data.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;

/**
 * 聊天消息的辅助：发送时的扩展字段、撤回与通知类消息在首页的显示文字、首页刷新广播。
 */
public abstract class ChatUtils {

    /** 首页消息面板监听的广播 */
    public static final String NOTIFICATION_BROADCAST = "notification_broadcast";

    /**
     * 发消息时带的扩展字段 JSON：发送者昵称 nickName，以及消息的扩展内容 contentExt、contentExtOne（有值时）
     */
    public static String createExtJson(MsgDetail detail, String nickName) {
        JSONObject json = new JSONObject();
        // A null nickname is stored as an empty string so the key is always present; the two
        // content fields are added only when non-null, so readers must tolerate their absence.
        json.put("nickName", nickName == null ? "" : nickName);
        if (detail.getContentExt() != null) {
            json.put("contentExt", detail.getContentExt());
        }
        if (detail.getContentExtOne() != null) {
            json.put("contentExtOne", detail.getContentExtOne());
        }
        return json.toJSONString();
    }

    /**
     * 撤回消息的显示文字：自己撤回为“你撤回了一条消息”，他人撤回为“"名字"撤回了一条消息”
     *
     * @param groupId 群消息时为群 id，否则为空串
     */
    public static String forCancelTypeMessage(String fromUserId, String userId, String name, String groupId) {
        // Example: fromUserId "u1" with userId "u1" gives the self text; a null fromUserId falls
        // through to the quoted-name form.
        if (fromUserId != null && fromUserId.equals(userId)) {
            return "你撤回了一条消息";
        }
        return "\"" + (name == null ? "" : name) + "\"撤回了一条消息";
    }

    /**
     * 群通知消息的显示文字：去掉内容前的类型标记（如 "2#"）
     */
    public static String forNoticeTypeMessage(String content, String userId, String groupId) {
        if (content == null) {
            return "";
        }
        int index = content.indexOf('#');
        // Strips the marker only when everything before the first '#' is digits: "2#joined" gives
        // "joined", while "#x" (index 0) or "ab#x" comes back whole.
        if (index > 0 && content.substring(0, index).matches("\\d+")) {
            return content.substring(index + 1);
        }
        return content;
    }

    /**
     * 通知首页消息面板按本地数据刷新
     */
    public static void noticeToHomePageForLocalRefresh(Context context) {
        Intent intent = new Intent(NOTIFICATION_BROADCAST);
        intent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
        context.sendBroadcast(intent);
    }
}
