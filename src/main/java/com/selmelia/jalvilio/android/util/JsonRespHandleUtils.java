/*
 * Parses server JSON replies with fastjson and writes the results into local database tables for
 * friend remarks, chat groups and their members, and subscription accounts and their messages.
 * Every public handler follows the same path: it skips empty input, logs the raw text at debug
 * level, and parses it. A parse error only prints a stack trace, and the handler then acts only if
 * an object came back. Message replies become SubMsgDetail records through getOneMsgFromJson and
 * are stored, then passed to updatePublicLastMsg, which builds a Subscription summary from the
 * message type and writes its modify time. Other side effects are resetting the remark cache,
 * saving timestamps in NoticeDB or AppstoreConfigManager, and sending a broadcast when group names
 * change.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.Friend;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.chat.MsgGroup;
import com.selmelia.jalvilio.android.entity.chat.MsgGroupMember;
import com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail;
import com.selmelia.jalvilio.android.entity.subscription.Subscription;
import com.selmelia.jalvilio.android.enums.SubscriptionTypeEnum;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonRespHandleUtils {

    private final static String TAG = "JsonRespHandleUtils";

    /**
     * Returns Collections.emptyList() for a null array, and that list throws on add. Otherwise it
     * returns a new mutable list that reads each element as a string, in array order.
     */
    private static List<String> getListFromJsonArray(JSONArray array) {
        List<String> list;
        if (null == array) {
            list = Collections.emptyList();
        } else {
            list = new ArrayList<String>();
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    /**
     * Returns true only when success is 1 and either isHashUpdate or isRemarkUpdate is 1. It
     * returns false for empty input, unparseable JSON, any other success value, or when neither
     * flag is set. getIntValue gives 0 for a missing key, so a missing flag counts as not updated.
     * Example: success=1, isHashUpdate=0, isRemarkUpdate=1 stores the remarks, resets the cache
     * and returns true.
     */
    public static boolean handleFromQueryFriendVersionIIResp(String respJson, String userId, NoticeDB noticeDB) {
        boolean flag = false;
        if (!Validators.isEmpty(respJson)) {
            LogUtils.debug(TAG, "FromQueryFriendVersionIIResp:" + respJson);
            JSONObject object = null;
            try {
                object = JSON.parseObject(respJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object != null) {
                if (object.getIntValue("success") == 1) {
                    flag = false;
                    // The hash flag only affects the return value; no friend data is read or
                    // stored for it here.
                    if (object.getIntValue("isHashUpdate") == 1) {
                        flag = true;
                    }
                    if (object.getIntValue("isRemarkUpdate") == 1) {
                        JSONArray arrayRemark = object.getJSONArray("remarks");
                        // Each Friend carries only the owner id, friend id and remark, and that is
                        // the data the batch remark update receives.
                        List<Friend> friendsForRemark = new ArrayList<Friend>();
                        for (int i = 0; i < arrayRemark.size(); i++) {
                            JSONObject remarkObj = arrayRemark.getJSONObject(i);
                            Friend friend = new Friend();
                            friend.setUserId(userId);
                            friend.setFriendUserId(remarkObj.getString("friendUserId"));
                            friend.setRemarkName(remarkObj.getString("remark"));
                            friendsForRemark.add(friend);
                        }
                        DBManager.getFriendDaoAdapter().batchUpdateFriendRemark(friendsForRemark);
                        // Runs after the batch write, so the cache is reset only once the new
                        // remarks are stored.
                        RemarkNameCache.setFriendRemarkMapNull();
                        // Records the device clock in milliseconds, not a time taken from the
                        // reply.
                        noticeDB.setLongValue("friend.remark.name.updatetime", System.currentTimeMillis());
                        flag = true;
                    }
                } else {
                    LogUtils.warn(TAG, "handleFromQueryFriendVersionIIResp:" + object.getString("message"));
                }
            }
        }
        return flag;
    }

    /**
     * On success the group row is always upserted. The member list and the member remark names are
     * each replaced only when their own flag is 1, and a name-change broadcast follows if either
     * was replaced. When userIds is non-null, the new member ids are added to it, so the caller
     * sees them. loginedUser is read only on the member-hash path.
     */
    public static void handleGroupDetailVersionIIResp(Context context, String respJson, String groupId,
            Set<String> userIds, LoginedUser loginedUser, int itemIndex) {
        if (!Validators.isEmpty(respJson)) {
            LogUtils.debug(TAG, "GroupDetailVersionIIResp:" + respJson);
            JSONObject object = null;
            try {
                object = JSON.parseObject(respJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object != null) {
                boolean isUpdateNickNameCache = false;
                if (object.getIntValue("success") == 1) {
                    String groupName = object.getString("groupName");
                    String createId = object.getString("createId");
                    int isHigher = object.getIntValue("isHigher");
                    object.getIntValue("spaceNotice");
                    String summary = object.getString("summary");
                    String avatarUrl = object.getString("icon");
                    int allowSendTopic = object.getIntValue("allowSendTopic");

                    int isHashUpdate = object.getIntValue("isHashUpdate");
                    LogUtils.debug(TAG, "群头像：" + avatarUrl);
                    // A missing group is created from the reply. An existing row has only its
                    // name, avatar, creator, isHigher and summary overwritten and keeps its other
                    // stored fields.
                    MsgGroup g = DBManager.getMsgGroupDaoAdapter().getGroup(groupId);
                    if (g == null) {
                        g = new MsgGroup(groupId, groupName, avatarUrl, "0", createId, isHigher, summary);
                    } else {
                        g.setName(groupName);
                        g.setAvatarUrl(avatarUrl);
                        g.setCreatorId(createId);
                        g.setIsHigher(isHigher);
                        g.setSummary(summary);
                    }
                    DBManager.getMsgGroupDaoAdapter().addOrModifyGroup(g);
                    if (isHashUpdate == 1) {
                        String memberHash = object.getString("memberHash");
                        DBManager.getMsgGroupDaoAdapter().updateMemberHash(groupId, memberHash);
                        JSONArray array = object.getJSONArray("memberIds");
                        List<String> users = getListFromJsonArray(array);
                        // When the caller passes null, a local set takes the ids and is then
                        // discarded.
                        Set<String> userSet = userIds == null ? new HashSet<String>() : userIds;
                        userSet.addAll(users);
                        // The stored members for the group become exactly the ids in the reply; a
                        // missing memberIds array gives an empty list.
                        DBManager.getMsgGroupMemberDaoAdapter().removeAndAddGroupMembers(groupId, users);
                        // allowSendTopic is stored as its decimal string against the logged-in
                        // user's membership in this group.
                        DBManager.getMsgGroupMemberDaoAdapter().updateIsAllowTopic(String.valueOf(allowSendTopic),
                                groupId, loginedUser.getUserId());
                        isUpdateNickNameCache = true;
                    }
                    if (object.getIntValue("isRemarkUpdate") == 1) {
                        JSONArray arrayRemark = object.getJSONArray("memberRemarkName");
                        List<MsgGroupMember> groupMemberForRemark = new ArrayList<MsgGroupMember>();
                        for (int i = 0; i < arrayRemark.size(); i++) {
                            JSONObject remarkObj = arrayRemark.getJSONObject(i);
                            MsgGroupMember member = new MsgGroupMember();
                            member.setGroupId(groupId);
                            member.setUserId(remarkObj.getString("userId"));
                            member.setRemarkName(remarkObj.getString("remarkName"));
                            groupMemberForRemark.add(member);
                        }
                        DBManager.getMsgGroupMemberDaoAdapter().batchUpdateGroupUserName(groupMemberForRemark);
                        isUpdateNickNameCache = true;
                    }
                    // One broadcast covers both member and remark changes and carries the group id
                    // and the is-group flag.
                    if (isUpdateNickNameCache) {
                        Intent intent = new Intent("action.friend.name.modify");
                        intent.putExtra("param.is.group", true);
                        intent.putExtra("param.to.id", groupId);
                        context.sendBroadcast(intent);
                    }

                    // Saved whenever success is 1, even if nothing else changed; a missing field
                    // stores 0. The key is the prefix with groupId appended directly.
                    long lastUpdateTime = object.getLongValue("lastUpdateTime");
                    AppstoreConfigManager.setLong("", "group.nickname.updatetime" + groupId, lastUpdateTime);
                } else {
                    LogUtils.warn(TAG, "handleGroupDetailVersionIIResp" + object.getString("message"));
                }
            }
        }
    }

    /**
     * Builds an unread SubMsgDetail owned by userId. DOC messages take their URL from docUrl and
     * all other types from contentUrl. creationTime is read as epoch milliseconds, so a missing
     * value becomes the epoch. subMsgList is kept as raw text. noticeMsg is copied back to JSON
     * text only for NOTICEMSG messages and only when that field is present.
     */
    private static SubMsgDetail getOneMsgFromJson(JSONObject object, String userId) {
        SubMsgDetail msgDetail = new SubMsgDetail();
        msgDetail.setUserId(userId);
        msgDetail.setMsgType(object.getIntValue("msgType"));
        if (msgDetail.getMsgType() == SubscriptionTypeEnum.DOC.getValue()) {
            msgDetail.setContentUrl(object.getString("docUrl"));
        } else {
            msgDetail.setContentUrl(object.getString("contentUrl"));
        }
        long time = object.getLongValue("creationTime");
        msgDetail.setCreateTime(new Date(time));
        msgDetail.setId(object.getString("id"));
        msgDetail.setPicsUrl(object.getString("picsUrl"));
        msgDetail.setPublicId(object.getString("publicId"));
        msgDetail.setReaded(false);
        msgDetail.setRemark(object.getString("remark"));
        msgDetail.setTitle(object.getString("title"));
        msgDetail.setShare(object.getBooleanValue("share"));
        msgDetail.setSquareImgUrl(object.getString("squareImgUrl"));
        msgDetail.setPicsTip(object.getString("picsTip"));
        msgDetail.setPreview(object.getBooleanValue("preview"));
        msgDetail.setSubSubMsg(object.getString("subMsgList"));
        if (msgDetail.getMsgType() == SubscriptionTypeEnum.NOTICEMSG.getValue()) {
            JSONObject noticeMsg = object.getJSONObject("noticeMsg");
            if (noticeMsg != null) {
                msgDetail.setNoticeMsg(noticeMsg.toJSONString());
            }
        }

        return msgDetail;
    }

    /**
     * Builds a new Subscription from the message's public id, owner, creation time and type, picks
     * a preview text by type, and stores it through modifyModifyTime. SHIPU, TUWEN, CUSTOMLINK and
     * TOACTIVITY use the title. WENZI and HTML use the remark. DOC uses the title behind a fixed
     * bracketed label. NOTICEMSG uses msgTitle from the stored notice JSON. Other types leave the
     * content unset.
     */
    private static Subscription updatePublicLastMsg(SubMsgDetail subMsgDetail) {
        Subscription sub = new Subscription();
        sub.setId(subMsgDetail.getPublicId());
        sub.setUserId(subMsgDetail.getUserId());
        sub.setUpdateTime(subMsgDetail.getCreateTime());
        sub.setType(SubscriptionTypeEnum.get(subMsgDetail.getMsgType()));
        switch (sub.getType()) {
            case SHIPU:
                sub.setContent(subMsgDetail.getTitle());
                break;
            case TUWEN:
                sub.setContent(subMsgDetail.getTitle());
                break;
            case WENZI:
                sub.setContent(subMsgDetail.getRemark());
                break;
            case DOC:
                sub.setContent("[文档]" + subMsgDetail.getTitle());
                break;
            case HTML:
                sub.setContent(subMsgDetail.getRemark());
                break;
            case CUSTOMLINK:
                sub.setContent(subMsgDetail.getTitle());
                break;
            case TOACTIVITY:
                sub.setContent(subMsgDetail.getTitle());
                break;
            case NOTICEMSG:
                String content = "";
                String noticeJson = subMsgDetail.getNoticeMsg();
                // If parsing yields no object, the content stays an empty string.
                JSONObject object = JSON.parseObject(noticeJson);
                if (object != null) {
                    content = JsonEntityUtils.getNotNullString(object, "msgTitle");
                }
                sub.setContent(content);
                break;
            default:
                break;
        }

        DBManager.getSubscriptionDaoAdapter().modifyModifyTime(sub);
        return sub;
    }

    /**
     * Handles two lists independently. sysLists, when present, is mapped and passed to
     * dealWithSysSubs. Then ver is saved, and lists is applied through publicAttendedVersionUP
     * only when ver is non-empty. Both lists map the same fields into Subscription.
     */
    public static void handlePublicAttentedInfoRespMessage(String respJson, String userId, NoticeDB noticeDB) {
        if (!Validators.isEmpty(respJson)) {
            LogUtils.debug(TAG, "PublicAttentedInfoRespMessage:" + respJson);

            JSONObject object = null;
            try {
                object = JSON.parseObject(respJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object != null) {

                JSONArray sysArray = object.getJSONArray("sysLists");
                if(null != sysArray){
                	List<Subscription> sysSubs = new ArrayList<Subscription>();
                	for (int i = 0; i < sysArray.size(); i++) {
                        JSONObject o = sysArray.getJSONObject(i);
                        Subscription subscription = new Subscription();
                        subscription.setId(o.getString("id"));
                        subscription.setUserId(userId);
                        subscription.setName(o.getString("name"));
                        subscription.setIconUrl(o.getString("iconUrl"));
                        subscription.setPublicCode(o.getString("publicCode"));
                        // Only the value 1 enables cancelling; any other value, or a missing key,
                        // gives false.
                        subscription.setCancelEnable(o.getIntValue("cancelEnable") == 1);
                        subscription.setPublicType(o.getIntValue("publicType"));
                        subscription.setIsShowInfo(o.getIntValue("isShowInfo"));
                        subscription.setIsShowAttention(o.getIntValue("isShowAttention"));
                        sysSubs.add(subscription);
                    }
                	DBManager.getSubscriptionDaoAdapter().dealWithSysSubs(sysSubs);
                }
            	
                
                // The version is saved before the emptiness check, so an empty or missing ver
                // replaces whatever was stored before.
                String version = object.getString("ver");
                noticeDB.setStringValue("public.attented.version", version);
                if (!Validators.isEmpty(version)) {
                    JSONArray array = object.getJSONArray("lists");
                    if (array != null) {
                        List<Subscription> subs = new ArrayList<Subscription>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            Subscription subscription = new Subscription();
                            subscription.setId(o.getString("id"));
                            subscription.setUserId(userId);
                            subscription.setName(o.getString("name"));
                            subscription.setIconUrl(o.getString("iconUrl"));
                            subscription.setPublicCode(o.getString("publicCode"));
                            subscription.setCancelEnable(o.getIntValue("cancelEnable") == 1);
                            subscription.setPublicType(o.getIntValue("publicType"));
                            subscription.setIsShowInfo(o.getIntValue("isShowInfo"));
                            subscription.setIsShowAttention(o.getIntValue("isShowAttention"));
                            subs.add(subscription);
                        }
                        DBManager.getSubscriptionDaoAdapter().publicAttendedVersionUP(subs, userId);
                    }
                }
            }
        }
    }

    /**
     * Stores one pushed message, then refreshes its subscription summary. Returns that summary, or
     * null for empty or unparseable input.
     */
    public static Subscription handlePublicOnlineMsgMessage(String json, String userId) {
        Subscription subscription = null;
        if (!Validators.isEmpty(json)) {
            LogUtils.debug(TAG, "PublicOnlineMsgMessage:" + json);
            JSONObject object = null;
            try {
                object = JSON.parseObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object != null) {
                SubMsgDetail msgDetail = getOneMsgFromJson(object, userId);
                DBManager.getSubMsgDetailDaoAdapter().addDetails(msgDetail);
                subscription = updatePublicLastMsg(msgDetail);
            }
        }
        return subscription;
    }

    /**
     * Makes sure the subscription row exists, then rebuilds its summary from the latest stored
     * message for this user and public id. It returns a new Subscription, not the argument.
     */
    public static Subscription updatePublicLastMsgByLocalData(Subscription subscription) {
        DBManager.getSubscriptionDaoAdapter().addSubscriptionIfNotExists(subscription);
        SubMsgDetail subMsgDetail = DBManager.getSubMsgDetailDaoAdapter().getLatestMsg(subscription.getUserId(),
                subscription.getId());
        return updatePublicLastMsg(subMsgDetail);
    }

    /**
     * Parses an array of messages and stores them all in one call. Then, for each distinct
     * publicId, it updates the summary from the first message with that id in array order and
     * returns a JSON array of publicId and timestamp pairs. Example: A1 (t=5), B1 (t=7), A2 (t=9)
     * gives A with 5 and B with 7, in HashMap iteration order. Empty or unparseable input returns
     * an empty string; an empty array returns "[]".
     */
    public static String handlePublicMsgDetailsMessage(String json, String userId) {
        String s = "";
        if (!Validators.isEmpty(json)) {
            LogUtils.debug(TAG, "PublicMsgDetailsMessage:" + json);
            JSONArray array = null;
            try {
                array = JSON.parseArray(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (array == null) {
                return s;
            } else {
                JSONArray result = new JSONArray();
                List<SubMsgDetail> msgDetails = new ArrayList<SubMsgDetail>();
                // Groups the messages by publicId, keeping array order within each group, so index
                // 0 is the first message seen for that id.
                Map<String, List<SubMsgDetail>> subMsgMap = new HashMap<String, List<SubMsgDetail>>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String publicId = object.getString("publicId");
                    SubMsgDetail msgDetail = getOneMsgFromJson(object, userId);
                    msgDetails.add(msgDetail);
                    List<SubMsgDetail> t = subMsgMap.get(publicId);
                    if (t != null) {
                        t.add(msgDetail);
                    } else {
                        List<SubMsgDetail> t1 = new ArrayList<SubMsgDetail>();
                        t1.add(msgDetail);
                        subMsgMap.put(publicId, t1);
                    }
                }
                // Every message is stored in this single call before any summary is written.
                DBManager.getSubMsgDetailDaoAdapter().addDetails(
                        msgDetails.toArray(new SubMsgDetail[msgDetails.size()]));

                for (String id : subMsgMap.keySet()) {
                    List<SubMsgDetail> temp = subMsgMap.get(id);
                    SubMsgDetail subMsgDetail = temp.get(0);
                    updatePublicLastMsg(subMsgDetail);
                    JSONObject resultObj = new JSONObject();
                    resultObj.put("publicId", id);
                    // The epoch milliseconds of the message chosen for the summary.
                    resultObj.put("timestamp", subMsgDetail.getCreateTime().getTime());
                    result.add(resultObj);
                }
                s = result.toString();
            }
        }
        return s;
    }
}
