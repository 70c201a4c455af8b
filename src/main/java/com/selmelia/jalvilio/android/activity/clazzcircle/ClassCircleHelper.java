/*
 * Turns class-circle feed JSON from the server into GroupShare objects, keeps a per-owner local
 * cache of those posts, and supplies the small helpers the feed screens use: list items,
 * voice-length labels, the keyboard, video saving, long-press menus and favourites. Server text
 * flows through getGroupShareListByJsonStr or saveGroupShareJsonStr. The latter also passes each
 * post through codeGroupShareToJsonStr and writes the result through GroupShareDaoAdapter.
 * getSingleGroupShareJsonStr later rebuilds a post from the cached row's data field. The
 * long-press menu ties the rest together: it saves a video through downloadVideo, or posts a
 * favourite built by getCollectParamsMap and, on success, records it locally through
 * collectDoSuccess.
 */
package com.selmelia.jalvilio.android.activity.clazzcircle;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.clazzcircle.ClassCircleItem;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.asynctask.DownLoadWaterVideoTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.CollectShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.GroupShareDaoAdapter;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.CollectShare;
import com.selmelia.jalvilio.android.entity.GroupComment;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.entity.GroupSharePraise;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.MyVoteList;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.Student;
import com.selmelia.jalvilio.android.entity.VoteProgress;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.JsonUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.NewProgressDialog;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; it keeps no fields, so every call depends only on its
 * arguments, the database managers and the network tasks it starts.
 */
public class ClassCircleHelper {

    /**
     * 取得班级圈列表
     * 
     * @param jsonStr 以JSON返回的串
     * @param groupId
     * @param ownerUserId 隶属用户ID
     * @param type 类型
     * @return
     */
    public static Result<List<GroupShare>> getGroupShareListByJsonStr(String jsonStr, String groupId,
            String ownerUserId, int type) {
        // Null or empty input skips parsing and yields a failed Result carrying the generic
        // "failed to connect to server" message.
        if (Validators.isEmpty(jsonStr)) {
            return new Result<List<GroupShare>>(false, "连接服务器失败");
        }
        try {
            LogUtils.debug("debug.out", jsonStr);
            // Malformed text makes the org.json constructor throw JSONException, which the
            // Throwable catch below turns into the same generic failure.
            JSONObject obj = new JSONObject(jsonStr);
            // The flag is compared as the string "1"; Android's getString turns a numeric 1 into
            // "1" as well. A missing "success" key throws and ends in the catch block.
            if ("1".equals(obj.getString("success"))) {
                List<GroupShare> groupShareList = new ArrayList<GroupShare>();
                // getJSONArray throws when "groupShareList" is absent, so a success reply without
                // the array becomes a failed Result rather than an empty list.
                JSONArray groupShareListArr = obj.getJSONArray("groupShareList");
                for (int i = 0; i < groupShareListArr.length(); i++) {
                    JSONObject object = groupShareListArr.getJSONObject(i);
                    GroupShare share = new GroupShare();
                    share.setId(JsonUtils.getString(object, "id"));
                    share.setGroupId(JsonUtils.getString(object, "groupId"));
                    share.setUserId(JsonUtils.getString(object, "userId"));
                    // The owner comes from the caller, not the JSON, so every parsed post is
                    // tagged with the account that requested it.
                    share.setOwnerUserId(ownerUserId);
                    share.setWords(JsonUtils.getString(object, "words"));
                    share.setPics(JsonUtils.getString(object, "pics"));
                    // "pictures" is read here, but saveGroupShareJsonStr does not read it, so
                    // posts parsed on that path carry no pictures value.
                    share.setPictures(JsonUtils.getString(object, "pictures"));
                    share.setSounds(JsonUtils.getString(object, "sounds"));
                    share.setShareType(JsonUtils.getInt(object, "shareType"));
                    share.setCreationTime(JsonUtils.getLong(object, "creationTime"));
                    share.setRealName(JsonUtils.getString(object, "realName"));
                    share.setHeadIconUrl(JsonUtils.getString(object, "headIconUrl"));
                    share.setTimeLength(JsonUtils.getInt(object, "timeLength"));
                    
                    share.setPicsTip(JsonUtils.getString(object, "picsTip"));
                    // Status is taken from the server on this path; saveGroupShareJsonStr
                    // overwrites it with ShareStatusEnum.SUCCESS instead.
                    share.setStatus(JsonUtils.getInt(object, "status"));
                    // The server key "docs" fills docId, and codeGroupShareToJsonStr writes docId
                    // back under "docs", so the cached snapshot reads back through the same key.
                    share.setDocId(JsonUtils.getString(object, "docs"));
                    share.setDocName(JsonUtils.getString(object, "docName"));
                    share.setDocType(JsonUtils.getInt(object, "docType"));
                    share.setDocSize(JsonUtils.getString(object, "docSize"));
                    share.setDocPath(JsonUtils.getString(object, "docUrl"));
                    share.setSignCount(JsonUtils.getInt(object, "signCount"));
                    share.setSignStatus(JsonUtils.getInt(object, "signStatus"));
                    share.setSignSwitch(JsonUtils.getInt(object, "signSwitch"));
                    share.setPublicId(JsonUtils.getString(object, "publicId"));
                    share.setTitle(JsonUtils.getString(object, "title"));
                    share.setRemark(JsonUtils.getString(object, "remark"));
                    share.setLinkUrl(JsonUtils.getString(object, "linkUrl"));
                    share.setSquarePic(JsonUtils.getString(object, "squarePic"));
                    
                    // The vote block is optional. When "voteDto" is absent the share's vote is
                    // simply left unset.
                    JSONObject voteListArr = JsonUtils.getJSONObject(object, "voteDto");
                    if (voteListArr != null) {
                        MyVoteList vote = new MyVoteList();
                        vote.setCheckOptionSeq(JsonUtils.getString(voteListArr, "checkOptionSeq"));
                        vote.setState(JsonUtils.getInt(voteListArr, "state"));
                        vote.setVoteUserNum(JsonUtils.getInt(voteListArr, "voteUserNum"));
                        vote.setOptionType(JsonUtils.getInt(voteListArr, "optionType"));
                        vote.setVoteEnable(JsonUtils.getBoolean(voteListArr, "voteEnable"));
                        // Options are rebuilt in server order; an absent "optionList" leaves the
                        // vote without an option list rather than with an empty one.
                        JSONArray optionListArr = JsonUtils.getJSONArray(voteListArr, "optionList");
                        if (optionListArr != null) {
                            List<VoteProgress> optionList = new ArrayList<VoteProgress>();
                            for (int b = 0; b < optionListArr.length(); b++) {
                                JSONObject objectOption = optionListArr.getJSONObject(b);
                                VoteProgress option = new VoteProgress();
                                option.setOptionSeq(JsonUtils.getString(objectOption, "optionSeq"));
                                option.setContent(JsonUtils.getString(objectOption, "content"));
                                option.setVoteNum(JsonUtils.getInt(objectOption, "voteNum"));
                                optionList.add(option);
                            }
                            vote.setOptionList(optionList);
                        }
                        share.setVote(vote);
                    }
                    
                    // Praise entries get their userId, realName and sequence from each array
                    // element.
                    JSONArray praiseListArr = JsonUtils.getJSONArray(object, "praiseList");
                    if (praiseListArr != null) {
                        List<GroupSharePraise> praiseList = new ArrayList<GroupSharePraise>();
                        for (int j = 0; j < praiseListArr.length(); j++) {
                            JSONObject objectPraise = praiseListArr.getJSONObject(j);
                            GroupSharePraise praise = new GroupSharePraise();
                            praise.setUserId(JsonUtils.getString(objectPraise, "userId"));
                            praise.setRealName(JsonUtils.getString(objectPraise, "realName"));
                            praise.setSequence(JsonUtils.getInt(objectPraise, "sequence"));
                            praise.setCreationTime(JsonUtils.getLong(object, "creationTime"));
                            praise.setHeadIconUrl(JsonUtils.getString(object, "headIconUrl"));
                            praise.setTopId(JsonUtils.getString(object, "topId"));
                            // groupId on each praise comes from the method argument, not from the
                            // JSON.
                            praise.setGroupId(groupId);
                            praiseList.add(praise);
                        }
                        share.setPraiseList(praiseList);
                    }
                    
                    // Comments are copied field by field in server order; an absent "commentList"
                    // leaves the share's comment list unset.
                    JSONArray commentListArr = JsonUtils.getJSONArray(object, "commentList");
                    if (commentListArr != null) {
                        List<GroupComment> commentList = new ArrayList<GroupComment>();
                        for (int k = 0; k < commentListArr.length(); k++) {
                            JSONObject objectComment = commentListArr.getJSONObject(k);
                            GroupComment comment = new GroupComment();
                            comment.setId(JsonUtils.getString(objectComment, "id"));
                            comment.setTopId(JsonUtils.getString(objectComment, "topId"));
                            comment.setUserId(JsonUtils.getString(objectComment, "userId"));
                            comment.setRealName(JsonUtils.getString(objectComment, "realName"));
                            comment.setHeadIconUrl(JsonUtils.getString(objectComment, "headIconUrl"));
                            comment.setWords(JsonUtils.getString(objectComment, "words"));
                            comment.setSounds(JsonUtils.getString(objectComment, "sounds"));
                            comment.setReplyUserId(JsonUtils.getString(objectComment, "replyUserId"));
                            comment.setReplyName(JsonUtils.getString(objectComment, "replyName"));
                            comment.setCreationTime(JsonUtils.getLong(objectComment, "creationTime"));
                            comment.setTimeLength(JsonUtils.getInt(objectComment, "timeLength"));
                            commentList.add(comment);
                        }
                        share.setCommentList(commentList);
                    }
                    share.setShareSource(JsonUtils.getString(object, "shareSource"));
                    share.setVideoUrl(JsonUtils.getString(object, "videoUrl"));
                    share.setSendTime(JsonUtils.getLong(object, "sendTime"));

                    // The caller's type value is stamped on every post, matching the type key the
                    // cache methods use.
                    share.setType(type);
                    
                    
                    groupShareList.add(share);
                    
                }
                // An empty "groupShareList" array still counts as success and returns an empty
                // list.
                return new Result<List<GroupShare>>(true, null, groupShareList);
            } else {
                // The server's own message is passed through on failure. If "message" is missing,
                // getString throws and the catch replaces it with the generic text.
                return new Result<List<GroupShare>>(false, obj.getString("message"));
            }
        } catch (Throwable e) {
            // Throwable is caught, so any parse or runtime error yields a failed Result instead of
            // propagating to the caller.
            LogUtils.error("error.out", e);
            return new Result<List<GroupShare>>(false, "连接服务器失败");
        }
    }

    /**
     * 保存班级圈列表到缓存
     * 
     * @param jsonStr
     * @param groupId
     * @param eventType
     * @param ownerUserId
     * @param type
     * @return
     */
    public static Result<List<GroupShare>> saveGroupShareJsonStr(String jsonStr, String groupId, int eventType,
            String ownerUserId, int type) {
        // The DAO is fetched before the empty-input check, so it is obtained even when the method
        // returns at once.
        GroupShareDaoAdapter groupShareDao = DBManager.getGroupShareDaoAdapter();
        if (Validators.isEmpty(jsonStr)) {
            return new Result<List<GroupShare>>(false, "连接服务器失败");
        }
        try {
            LogUtils.debug("debug.out", jsonStr);
            JSONObject obj = new JSONObject(jsonStr);
            if ("1".equals(obj.getString("success"))) {
                List<GroupShare> groupShareList = new ArrayList<GroupShare>();
                // Holds the cache-ready copies. It is filled only for PAGE_DOWN and PAGE_STATIC
                // events, so other event types never touch the database.
                List<GroupShare> localShareList = new ArrayList<GroupShare>();
                JSONArray groupShareListArr = obj.getJSONArray("groupShareList");
                for (int i = 0; i < groupShareListArr.length(); i++) {
                    JSONObject object = groupShareListArr.getJSONObject(i);
                    GroupShare share = new GroupShare();
                    share.setId(JsonUtils.getString(object, "id"));
                    share.setGroupId(JsonUtils.getString(object, "groupId"));
                    share.setUserId(JsonUtils.getString(object, "userId"));
                    share.setOwnerUserId(ownerUserId);
                    share.setWords(JsonUtils.getString(object, "words"));
                    share.setPics(JsonUtils.getString(object, "pics"));
                    share.setSounds(JsonUtils.getString(object, "sounds"));
                    share.setShareType(JsonUtils.getInt(object, "shareType"));
                    share.setCreationTime(JsonUtils.getLong(object, "creationTime"));
                    share.setRealName(JsonUtils.getString(object, "realName"));
                    share.setHeadIconUrl(JsonUtils.getString(object, "headIconUrl"));
                    share.setTimeLength(JsonUtils.getInt(object, "timeLength"));
                    share.setPicsTip(JsonUtils.getString(object, "picsTip"));
                    // Every post that reaches the cache through this path is marked SUCCESS
                    // whatever status the server sent.
                    share.setStatus(ShareStatusEnum.SUCCESS.getValue());
                    share.setDocId(JsonUtils.getString(object, "docs"));
                    share.setDocName(JsonUtils.getString(object, "docName"));
                    share.setDocType(JsonUtils.getInt(object, "docType"));
                    share.setDocSize(JsonUtils.getString(object, "docSize"));
                    share.setDocPath(JsonUtils.getString(object, "docUrl"));
                    // isDeleted is read only on this path, not by getGroupShareListByJsonStr.
                    share.setIsDeleted(JsonUtils.getInt(object, "isDeleted"));
                    share.setSignCount(JsonUtils.getInt(object, "signCount"));
                    share.setSignStatus(JsonUtils.getInt(object, "signStatus"));
                    share.setSignSwitch(JsonUtils.getInt(object, "signSwitch"));
                    
                    share.setPublicId(JsonUtils.getString(object, "publicId"));
                    share.setTitle(JsonUtils.getString(object, "title"));
                    share.setRemark(JsonUtils.getString(object, "remark"));
                    share.setLinkUrl(JsonUtils.getString(object, "linkUrl"));
                    share.setSquarePic(JsonUtils.getString(object, "squarePic"));
                    
                    JSONArray praiseListArr = JsonUtils.getJSONArray(object, "praiseList");
                    if (praiseListArr != null) {
                        List<GroupSharePraise> praiseList = new ArrayList<GroupSharePraise>();
                        for (int j = 0; j < praiseListArr.length(); j++) {
                            JSONObject objectPraise = praiseListArr.getJSONObject(j);
                            GroupSharePraise praise = new GroupSharePraise();
                            praise.setUserId(JsonUtils.getString(objectPraise, "userId"));
                            praise.setRealName(JsonUtils.getString(objectPraise, "realName"));
                            praise.setSequence(JsonUtils.getInt(objectPraise, "sequence"));
                            praise.setCreationTime(JsonUtils.getLong(object, "creationTime"));
                            praise.setHeadIconUrl(JsonUtils.getString(object, "headIconUrl"));
                            praise.setTopId(JsonUtils.getString(object, "topId"));
                            praise.setGroupId(groupId);
                            praiseList.add(praise);
                        }
                        share.setPraiseList(praiseList);
                    }

                    
                    
                    JSONObject voteListArr = JsonUtils.getJSONObject(object, "voteDto");
                    if (voteListArr != null) {
                        MyVoteList vote = new MyVoteList();
                        vote.setCheckOptionSeq(JsonUtils.getString(voteListArr, "checkOptionSeq"));
                        vote.setState(JsonUtils.getInt(voteListArr, "state"));
                        vote.setVoteUserNum(JsonUtils.getInt(voteListArr, "voteUserNum"));
                        vote.setOptionType(JsonUtils.getInt(voteListArr, "optionType"));
                        vote.setVoteEnable(JsonUtils.getBoolean(voteListArr, "voteEnable"));
                        JSONArray optionListArr = JsonUtils.getJSONArray(voteListArr, "optionList");
                        if (optionListArr != null) {
                            List<VoteProgress> optionList = new ArrayList<VoteProgress>();
                            for (int b = 0; b < optionListArr.length(); b++) {
                                JSONObject objectOption = optionListArr.getJSONObject(b);
                                VoteProgress option = new VoteProgress();
                                option.setOptionSeq(JsonUtils.getString(objectOption, "optionSeq"));
                                option.setContent(JsonUtils.getString(objectOption, "content"));
                                option.setVoteNum(JsonUtils.getInt(objectOption, "voteNum"));
                                optionList.add(option);
                            }
                            vote.setOptionList(optionList);
                        }
                        share.setVote(vote);
                    }

                    JSONArray commentListArr = JsonUtils.getJSONArray(object, "commentList");
                    if (commentListArr != null) {
                        List<GroupComment> commentList = new ArrayList<GroupComment>();
                        for (int k = 0; k < commentListArr.length(); k++) {
                            JSONObject objectComment = commentListArr.getJSONObject(k);
                            GroupComment comment = new GroupComment();
                            comment.setId(JsonUtils.getString(objectComment, "id"));
                            comment.setTopId(JsonUtils.getString(objectComment, "topId"));
                            comment.setUserId(JsonUtils.getString(objectComment, "userId"));
                            comment.setRealName(JsonUtils.getString(objectComment, "realName"));
                            comment.setHeadIconUrl(JsonUtils.getString(objectComment, "headIconUrl"));
                            comment.setWords(JsonUtils.getString(objectComment, "words"));
                            comment.setSounds(JsonUtils.getString(objectComment, "sounds"));
                            comment.setReplyUserId(JsonUtils.getString(objectComment, "replyUserId"));
                            comment.setReplyName(JsonUtils.getString(objectComment, "replyName"));
                            comment.setCreationTime(JsonUtils.getLong(objectComment, "creationTime"));
                            comment.setTimeLength(JsonUtils.getInt(objectComment, "timeLength"));
                            commentList.add(comment);
                        }
                        share.setCommentList(commentList);
                    }
                    share.setShareSource(JsonUtils.getString(object, "shareSource"));
                    share.setVideoUrl(JsonUtils.getString(object, "videoUrl"));
                    share.setSendTime(JsonUtils.getLong(object, "sendTime"));
                    
                    share.setType(type);
                    
                    // The returned list gets every parsed post regardless of event type; only the
                    // cache copy depends on the event.
                    groupShareList.add(share);
                    
                    //判断如果是第一页或者静默轮询
                    if (eventType == EventTypeEnum.PAGE_DOWN.getValue()
                            || eventType == EventTypeEnum.PAGE_STATIC.getValue()) {
                        // The cache copy carries the full post as a JSON snapshot in its data
                        // field, which getSingleGroupShareJsonStr parses later.
                        GroupShare localShare = codeGroupShareToJsonStr(share, ownerUserId, type);
                        localShareList.add(localShare);
                    }
                }
                // The cache is rewritten only when this page produced cache copies, i.e. on a
                // PAGE_DOWN or PAGE_STATIC event with at least one post.
                if (!Validators.isEmpty(localShareList)) {
                    // removeShareByOwnerUserId runs first for this group, owner and type; the loop
                    // below then removes any remaining row whose id matches a fetched post.
                    groupShareDao.removeShareByOwnerUserId(groupId, ownerUserId, type);
                    // Reads what is still cached for the same group, owner and type after the bulk
                    // removal.
                    List<ClassCircleItem> classCircleItemList = groupShareDao.getClassCircleListByIdAndType(groupId,ownerUserId, type);
                    if(!Validators.isEmpty(classCircleItemList)) {
                        for (int i = 0; i < classCircleItemList.size(); i++) {
                            GroupShare groupShare = classCircleItemList.get(i).getGroupShare();
                            for (int j = 0; j < localShareList.size(); j++) {
                                // Matching is by post id. For example, if A and C are still cached
                                // and the page brings A and D, A is removed here and then A and D
                                // are added, leaving C, A and D. A fetched post with a null id
                                // throws here, and the outer catch turns the whole call into a
                                // failure.
                                if (localShareList.get(j).getId().equals(groupShare.getId())) {
                                    groupShareDao.removeById(groupShare.getId(), ownerUserId, type);
                                    // Stops at the first match, so each cached row is removed at
                                    // most once.
                                    break;
                                }
                            }
                        }
                    }
                    // Inserts all cache copies of this page in one batch after the removals, so a
                    // fetched id is not left in the table twice.
                    groupShareDao.addBatchShare(localShareList);
                } else if (eventType == EventTypeEnum.PAGE_DOWN.getValue()
                        || eventType == EventTypeEnum.PAGE_STATIC.getValue()) {
                    // A first page or poll that returns no posts still runs the bulk removal for
                    // this group, owner and type; other event types leave the cache untouched.
                    groupShareDao.removeShareByOwnerUserId(groupId, ownerUserId, type);
                }
                return new Result<List<GroupShare>>(true, null, groupShareList);
            } else if ("没有内容".equals(obj.getString("message"))) {
                return new Result<List<GroupShare>>(true, null, null);
            } else {
                return new Result<List<GroupShare>>(false, obj.getString("message"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.error("error.out", e);
            return new Result<List<GroupShare>>(false, "连接服务器失败");
        }
    }

    /**
     * Serialises a post into the same JSON keys the parse methods read and returns a new
     * GroupShare holding that JSON in data, plus the columns the cache keeps directly.
     */
    public static GroupShare codeGroupShareToJsonStr(GroupShare groupShare, String ownerUserId,
                                                     int type) {
        if (groupShare == null) {
            // Null input gives null output, with no exception.
            return null;
        }
        GroupShare localShare = null;
        try {
            JSONObject groupShareObj = new JSONObject();
            groupShareObj.put("id", groupShare.getId());
            groupShareObj.put("groupId", groupShare.getGroupId());
            groupShareObj.put("userId", groupShare.getUserId());
            groupShareObj.put("ownerUserId", ownerUserId);
            // Empty or null strings are written as "" so the key is always present. For fields
            // written without this guard, such as publicId or title, org.json's put drops the key
            // when the value is null.
            groupShareObj.put("words", !Validators.isEmpty(groupShare.getWords()) ? groupShare.getWords() : "");
            groupShareObj.put("pics", !Validators.isEmpty(groupShare.getPics()) ? groupShare.getPics() : "");
            groupShareObj.put("pictures", !Validators.isEmpty(groupShare.getPictures()) ? groupShare.getPictures() : "");
            groupShareObj.put("sounds", !Validators.isEmpty(groupShare.getSounds()) ? groupShare.getSounds() : "");
            // Primitive fields are boxed and written as JSON numbers, so they round-trip through
            // JsonUtils.getInt and getLong.
            groupShareObj.put("shareType", groupShare.getShareType());
            groupShareObj.put("creationTime", groupShare.getCreationTime());
            groupShareObj.put("realName", !Validators.isEmpty(groupShare.getRealName()) ? groupShare.getRealName() : "");
            groupShareObj.put("headIconUrl",
                    !Validators.isEmpty(groupShare.getHeadIconUrl()) ? groupShare.getHeadIconUrl() : "");
            groupShareObj.put("timeLength", groupShare.getTimeLength());
            groupShareObj.put("picsTip", !Validators.isEmpty(groupShare.getPicsTip()) ? groupShare.getPicsTip() : "");
            groupShareObj.put("status", groupShare.getStatus());
            groupShareObj.put("docs", !Validators.isEmpty(groupShare.getDocId()) ? groupShare.getDocId() : "");
            groupShareObj.put("docName", !Validators.isEmpty(groupShare.getDocName()) ? groupShare.getDocName() : "");
            groupShareObj.put("docType", groupShare.getDocType());
            groupShareObj.put("docSize", !Validators.isEmpty(groupShare.getDocSize()) ? groupShare.getDocSize() : "");
            groupShareObj.put("docUrl", !Validators.isEmpty(groupShare.getDocPath()) ? groupShare.getDocPath() : "");
            groupShareObj.put("signCount", groupShare.getSignCount());
            groupShareObj.put("signStatus", groupShare.getSignStatus());
            groupShareObj.put("signSwitch", groupShare.getSignSwitch());
            
            groupShareObj.put("publicId", groupShare.getPublicId());
            groupShareObj.put("title", groupShare.getTitle());
            groupShareObj.put("remark", groupShare.getRemark());
            groupShareObj.put("linkUrl", groupShare.getLinkUrl());
            groupShareObj.put("squarePic", groupShare.getSquarePic());
            groupShareObj.put("shareSource", groupShare.getShareSource());
            groupShareObj.put("videoUrl", groupShare.getVideoUrl());
            groupShareObj.put("sendTime", groupShare.getSendTime());

            // A null praise list leaves the key out entirely, while an empty list writes an empty
            // array; both parse back to no praises or an empty list respectively.
            if (groupShare.getPraiseList() != null) {
                JSONArray praiseListArr = new JSONArray();
                for (GroupSharePraise praise : groupShare.getPraiseList()) {
                    JSONObject objectPraise = new JSONObject();
                    objectPraise.put("userId", praise.getUserId());
                    objectPraise.put("realName", !Validators.isEmpty(praise.getRealName()) ? praise.getRealName() : "");
                    objectPraise.put("sequence", praise.getSequence());
                    objectPraise.put("creationTime", praise.getCreationTime());
                    objectPraise.put("headIconUrl",
                            !Validators.isEmpty(praise.getHeadIconUrl()) ? praise.getHeadIconUrl() : "");
                    // creationTime, headIconUrl and topId are written per praise, but
                    // getSingleGroupShareJsonStr reads back only userId, realName and sequence.
                    objectPraise.put("topId", praise.getTopId());
                    praiseListArr.put(objectPraise);
                }
                groupShareObj.put("praiseList", praiseListArr);
            }
            
            // The vote object uses the same "voteDto" key and field names that the three parse
            // methods expect.
            if (groupShare.getVote() != null) {
                JSONObject voteObject = new JSONObject();
                voteObject.put("checkOptionSeq", groupShare.getVote().getCheckOptionSeq());
                voteObject.put("optionType", groupShare.getVote().getOptionType());
                voteObject.put("state", groupShare.getVote().getState());
                voteObject.put("voteEnable", groupShare.getVote().getVoteEnable());
                voteObject.put("voteUserNum", groupShare.getVote().getVoteUserNum());
                // Options are written only when present, mirroring the optional "optionList" read
                // on the parse side.
                if(groupShare.getVote().getOptionList()!=null) {
                    JSONArray optionListArr = new JSONArray();
                    for (VoteProgress option : groupShare.getVote().getOptionList()) {
                        JSONObject objectOption = new JSONObject();
                        objectOption.put("content", option.getContent());
                        objectOption.put("optionSeq", option.getOptionSeq());
                        objectOption.put("voteNum", option.getVoteNum());
                        optionListArr.put(objectOption);
                    }
                    voteObject.put("optionList", optionListArr);
                }
                groupShareObj.put("voteDto", voteObject);
            }
            
            // Each comment keeps all eleven fields the parsers read, so a cached comment list
            // comes back in full.
            if (groupShare.getCommentList() != null) {
                JSONArray commentListArr = new JSONArray();
                for (GroupComment comment : groupShare.getCommentList()) {
                    JSONObject objectComment = new JSONObject();
                    objectComment.put("id", comment.getId());
                    objectComment.put("topId", comment.getTopId());
                    objectComment.put("userId", comment.getUserId());
                    objectComment.put("realName", !Validators.isEmpty(comment.getRealName()) ? comment.getRealName()
                            : "");
                    objectComment.put("headIconUrl", !Validators.isEmpty(comment.getHeadIconUrl()) ? comment
                            .getHeadIconUrl() : "");
                    objectComment.put("words", !Validators.isEmpty(comment.getWords()) ? comment.getWords() : "");
                    objectComment.put("sounds", !Validators.isEmpty(comment.getSounds()) ? comment.getSounds() : "");
                    objectComment.put("replyUserId", comment.getReplyUserId());
                    objectComment.put("replyName", !Validators.isEmpty(comment.getReplyName()) ? comment.getReplyName()
                            : "");
                    objectComment.put("creationTime", comment.getCreationTime());
                    objectComment.put("timeLength", comment.getTimeLength());
                    commentListArr.put(objectComment);
                }
                groupShareObj.put("commentList", commentListArr);
            }
            
            // The result object is created only after the JSON is built, so a JSONException while
            // building leaves localShare null and null is returned.
            localShare = new GroupShare();
            localShare.setId(groupShare.getId());
            localShare.setGroupId(groupShare.getGroupId());
            localShare.setUserId(groupShare.getUserId());
            localShare.setWords(groupShare.getWords());
            localShare.setPics(groupShare.getPics());
            localShare.setPictures(groupShare.getPictures());
            localShare.setSounds(groupShare.getSounds());
            localShare.setShareType(groupShare.getShareType());
            localShare.setCreationTime(groupShare.getCreationTime());
            localShare.setTimeLength(groupShare.getTimeLength());
            localShare.setPicsTip(groupShare.getPicsTip());
            localShare.setStatus(groupShare.getStatus());
            localShare.setHeadIconUrl(groupShare.getHeadIconUrl());
            localShare.setRealName(groupShare.getRealName());

            // data holds the full snapshot. The individual columns set around it are copied
            // directly from the source post.
            localShare.setData(groupShareObj.toString());
            localShare.setDocId(groupShare.getDocId());
            localShare.setDocType(groupShare.getDocType());
            localShare.setDocName(groupShare.getDocName());
            localShare.setDocSize(groupShare.getDocSize());
            localShare.setDocPath(groupShare.getDocPath());
            // docIsCollection and voteText are copied only as columns and are not in the JSON;
            // getSingleGroupShareJsonStr restores urgent from the row but not these two.
            localShare.setDocIsCollection(groupShare.getDocIsCollection());
            localShare.setVoteText(groupShare.getVoteText());
            // The owner comes from the argument rather than the source post, keeping cache rows
            // keyed by the requesting account.
            localShare.setOwnerUserId(ownerUserId);

            localShare.setPublicId(groupShare.getPublicId());
            localShare.setTitle(groupShare.getTitle());
            localShare.setRemark(groupShare.getRemark());
            localShare.setLinkUrl(groupShare.getLinkUrl());
            localShare.setSquarePic(groupShare.getSquarePic());
            localShare.setShareSource(groupShare.getShareSource());
            localShare.setVideoUrl(groupShare.getVideoUrl());
            localShare.setUrgent(groupShare.getUrgent());
            localShare.setVote(groupShare.getVote());
            localShare.setSendTime(groupShare.getSendTime());

            // type is set last and matches the type the DAO uses to select and remove rows.
            localShare.setType(type);
        } catch (JSONException e) {
            // Only JSONException is caught here; any other exception reaches the caller, which in
            // saveGroupShareJsonStr is its Throwable catch.
            LogUtils.error("error.out", e);
        }
        return localShare;
    }

    /**
     * 从缓存取得单个班级圈
     * 
     * @param shareId 分享ID
     * @param ownerUserId 隶属用户ID
     * @param type 类型
     * @return
     */
    public static GroupShare getSingleGroupShareJsonStr(String shareId, String ownerUserId, int type) {
        // An empty id returns null without touching the database.
        if (Validators.isEmpty(shareId)) {
            return null;
        }
        // The lookup is scoped by owner and type as well as id, so a post cached under another
        // account or type is not found.
        GroupShare temp = DBManager.getGroupShareDaoAdapter().getGroupShareId(shareId, ownerUserId, type);
        if (temp == null) {
            return null;
        }
        // 如果data字段有数据则解析后返回
        else if (!Validators.isEmpty(temp.getData())) {
            // Rebuilds the post from the JSON snapshot rather than the row's columns, which lack
            // lists such as comments and the vote.
            GroupShare share = null;
            try {
                share = new GroupShare();

                JSONObject object = new JSONObject(temp.getData());
                // urgent is not part of the snapshot, so it is taken from the row itself.
                share.setUrgent(temp.getUrgent());
                share.setId(JsonUtils.getString(object, "id"));
                share.setGroupId(JsonUtils.getString(object, "groupId"));
                share.setUserId(JsonUtils.getString(object, "userId"));
                // The owner is taken from the argument, as in the list parsers.
                share.setOwnerUserId(ownerUserId);
                share.setWords(JsonUtils.getString(object, "words"));
                share.setPics(JsonUtils.getString(object, "pics"));
                share.setPictures(JsonUtils.getString(object, "pictures"));
                share.setSounds(JsonUtils.getString(object, "sounds"));
                share.setShareType(JsonUtils.getInt(object, "shareType"));
                share.setCreationTime(JsonUtils.getLong(object, "creationTime"));
                share.setRealName(JsonUtils.getString(object, "realName"));
                share.setHeadIconUrl(JsonUtils.getString(object, "headIconUrl"));
                share.setTimeLength(JsonUtils.getInt(object, "timeLength"));
                share.setPicsTip(JsonUtils.getString(object, "picsTip"));
                share.setStatus(JsonUtils.getInt(object, "status"));
                share.setDocId(JsonUtils.getString(object, "docs"));
                share.setDocName(JsonUtils.getString(object, "docName"));
                share.setDocType(JsonUtils.getInt(object, "docType"));
                share.setDocSize(JsonUtils.getString(object, "docSize"));
                share.setDocPath(JsonUtils.getString(object, "docUrl"));
                share.setSignCount(JsonUtils.getInt(object, "signCount"));
                share.setSignSwitch(JsonUtils.getInt(object, "signSwitch"));
                share.setSignStatus(JsonUtils.getInt(object, "signStatus"));
                share.setPublicId(JsonUtils.getString(object, "publicId"));
                share.setTitle(JsonUtils.getString(object, "title"));
                share.setRemark(JsonUtils.getString(object, "remark"));
                share.setLinkUrl(JsonUtils.getString(object, "linkUrl"));
                share.setSquarePic(JsonUtils.getString(object, "squarePic"));
                
                // Same optional vote handling as the list parsers: no "voteDto" key means no vote
                // on the result.
                JSONObject voteListArr = JsonUtils.getJSONObject(object, "voteDto");
                if (voteListArr != null) {
                    MyVoteList vote = new MyVoteList();
                    vote.setCheckOptionSeq(JsonUtils.getString(voteListArr, "checkOptionSeq"));
                    vote.setState(JsonUtils.getInt(voteListArr, "state"));
                    vote.setVoteUserNum(JsonUtils.getInt(voteListArr, "voteUserNum"));
                    vote.setOptionType(JsonUtils.getInt(voteListArr, "optionType"));
                    vote.setVoteEnable(JsonUtils.getBoolean(voteListArr, "voteEnable"));
                    JSONArray optionListArr = JsonUtils.getJSONArray(voteListArr, "optionList");
                    if (optionListArr != null) {
                        List<VoteProgress> optionList = new ArrayList<VoteProgress>();
                        for (int b = 0; b < optionListArr.length(); b++) {
                            JSONObject objectOption = optionListArr.getJSONObject(b);
                            VoteProgress option = new VoteProgress();
                            option.setOptionSeq(JsonUtils.getString(objectOption, "optionSeq"));
                            option.setContent(JsonUtils.getString(objectOption, "content"));
                            option.setVoteNum(JsonUtils.getInt(objectOption, "voteNum"));
                            optionList.add(option);
                        }
                        vote.setOptionList(optionList);
                    }
                    share.setVote(vote);
                }
                
                // Only userId, realName and sequence are restored for praises; groupId is not set
                // here, unlike the list parsers.
                JSONArray praiseListArr = JsonUtils.getJSONArray(object, "praiseList");
                if (praiseListArr != null) {
                    List<GroupSharePraise> praiseList = new ArrayList<GroupSharePraise>();
                    for (int j = 0; j < praiseListArr.length(); j++) {
                        JSONObject objectPraise = praiseListArr.getJSONObject(j);
                        GroupSharePraise praise = new GroupSharePraise();
                        praise.setUserId(JsonUtils.getString(objectPraise, "userId"));
                        praise.setRealName(JsonUtils.getString(objectPraise, "realName"));
                        praise.setSequence(JsonUtils.getInt(objectPraise, "sequence"));
                        praiseList.add(praise);
                    }
                    share.setPraiseList(praiseList);
                }

                // Comments are restored with every field codeGroupShareToJsonStr wrote.
                JSONArray commentListArr = JsonUtils.getJSONArray(object, "commentList");
                if (commentListArr != null) {
                    List<GroupComment> commentList = new ArrayList<GroupComment>();
                    for (int k = 0; k < commentListArr.length(); k++) {
                        JSONObject objectComment = commentListArr.getJSONObject(k);
                        GroupComment comment = new GroupComment();
                        comment.setId(JsonUtils.getString(objectComment, "id"));
                        comment.setTopId(JsonUtils.getString(objectComment, "topId"));
                        comment.setUserId(JsonUtils.getString(objectComment, "userId"));
                        comment.setRealName(JsonUtils.getString(objectComment, "realName"));
                        comment.setHeadIconUrl(JsonUtils.getString(objectComment, "headIconUrl"));
                        comment.setWords(JsonUtils.getString(objectComment, "words"));
                        comment.setSounds(JsonUtils.getString(objectComment, "sounds"));
                        comment.setReplyUserId(JsonUtils.getString(objectComment, "replyUserId"));
                        comment.setReplyName(JsonUtils.getString(objectComment, "replyName"));
                        comment.setCreationTime(JsonUtils.getLong(objectComment, "creationTime"));
                        comment.setTimeLength(JsonUtils.getInt(objectComment, "timeLength"));
                        commentList.add(comment);
                    }
                    share.setCommentList(commentList);
                }
                share.setShareSource(JsonUtils.getString(object, "shareSource"));
                share.setVideoUrl(JsonUtils.getString(object, "videoUrl"));
                share.setSendTime(JsonUtils.getLong(object, "sendTime"));

                // type comes from the argument, matching the key the row was looked up by.
                share.setType(type);
                
            } catch (Throwable e) {
                LogUtils.error("error.out", e);
            }
            return share;
        }
        // A row without a snapshot is returned as stored, with only its column values.
        return temp;
    }

    /**
     * 取得班级圈列表（元素）
     * 
     * @param groupShareList
     * @return
     */
    public static List<ClassCircleItem> getClassCircleItemList(List<GroupShare> groupShareList) {
        // The result is never null; null or empty input gives an empty list.
        List<ClassCircleItem> ClassCircleItemList = new ArrayList<ClassCircleItem>();
        if (Validators.isEmpty(groupShareList)) {
            return ClassCircleItemList;
        }
        for (GroupShare groupShare : groupShareList) {
            ClassCircleItem classCircleItem = null;
            // The view type is the shareType itself for the eight listed values. Any other value,
            // e.g. 3 or 4, gets item type 99, so the adapter always receives a post of one of nine
            // item types.
            if (groupShare.getShareType() == 0 ||
                    groupShare.getShareType() == 1 ||
                    groupShare.getShareType() == 5 ||
                    groupShare.getShareType() == 2 ||
                    groupShare.getShareType() == 6 ||
                    groupShare.getShareType() == 7 ||
                    groupShare.getShareType() == 8 ||
                    groupShare.getShareType() == 9) {
                classCircleItem = new ClassCircleItem(groupShare.getShareType());
                classCircleItem.setGroupShare(groupShare);
            } else {
                //暂不支持的类型
                classCircleItem = new ClassCircleItem(99);
                classCircleItem.setGroupShare(groupShare);
            }
            // Items keep the order of the input list.
            ClassCircleItemList.add(classCircleItem);
        }
        return ClassCircleItemList;
    }

    /**
     * 设置输入法状态
     * 
     * @param activity
     * @param contentEditText
     * @param isShow
     */
    public static void setSoftInputStatus(Activity activity, EditText contentEditText, boolean isShow) {
        // The activity supplies the InputMethodManager; a null activity or EditText throws.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing uses flag 0. Hiding uses the field's window token with HIDE_NOT_ALWAYS, which
        // leaves a keyboard that was forced open with SHOW_FORCED visible.
        if (isShow) {
            // 显示输入法
            imm.showSoftInput(contentEditText, 0);
        } else {
            // 隐藏输入法
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 转换语音播放时间显示
     * @param millisecond
     * @return
     */
    public static String getTimeLength(long millisecond) {
        String s = "";
        // Anything up to one second, including zero or negatives, shows as 1''. For example 800 ms
        // gives "1''" and exactly 1000 ms also gives "1''".
        if (millisecond <= 1000) {
            s = "1''";
            return s;
        }
        // 60000 ms and more are capped at 60''.
        if (millisecond >= 60000) {
            s = "60''";
            return s;
        }
        // Between the bounds seconds are truncated, not rounded: 1999 ms gives "1''", 59999 ms
        // gives "59''".
        long sec = millisecond / 1000;
        s = sec + "''";
        return s;
    }
    
    /**
     * Builds a minutes-and-seconds label with no upper cap. For example 125000 ms gives sec 125,
     * min 2, sec 5, so "2分5秒"; 45000 ms has min 0 and gives "45秒".
     */
    public static String getTimeLengthStr(long millisecond) {
        long sec = millisecond / 1000;
        long min = sec / 60;
        sec = sec % 60;
        String minStr = min + "分";
        StringBuilder str = new StringBuilder();
        str.append(sec+ "").append("秒");
        // The minutes prefix is inserted only when at least one whole minute exists, so short
        // clips show seconds only.
        if(min > 0){
            str.insert(0, minStr);
        }
        return str.toString();
    }
    
    /**
     * Like getTimeLength but returns bare digits clamped to 1..60 after truncation. For example
     * 500 ms gives "1", 60999 ms gives "60", 90000 ms gives "60".
     */
    public static String getStringTimeLength(long millisecond) {
        long sec = millisecond / 1000;
        if (sec < 1) {
            sec = 1;
        } else if (sec > 60) {
            sec = 60;
        }
        return String.valueOf(sec);
    }

    /**
     * Looks through the user's children for the first one enrolled in a class whose id equals
     * groupId and returns that child's name. Returns "" when there are no children or no match. A
     * null groupId throws once any class is checked.
     */
    public static String getChildName(LoginedUser loginedUser, String groupId) {
        List<Student> childList = loginedUser.getChildList();
        if (!Validators.isEmpty(childList)) {
            for (int i = 0; i < childList.size(); i++) {
                Student student = childList.get(i);
                if (!Validators.isEmpty(student.getClazzs())) {
                    for (Clazz clazz : student.getClazzs()) {
                        if (groupId.equals(clazz.getId())) {
                            // The first matching child wins, so a second child in the same class
                            // is never returned.
                            return childList.get(i).getName();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * 下载视频
     * @param context
     * @param share
     */
    public static void downloadVideo(final Context context, final GroupShare share) {
        // Only shares whose shareType equals the VIDEO value are saved; null or other types return
        // silently.
        if(share == null || share.getShareType() != ShareTypeEnum.VIDEO.getValue()) {
            return;
        }
        
        // All saving needs mounted external storage; otherwise only a "SD card not present" toast
        // is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The download directory is created when missing. The mkdirs result is not checked, so
            // a failure surfaces later as a failed copy or download.
            File downloadFile = new File(Constants.VIDEO_DOWNLOAD_PATH);
            if(!downloadFile.exists()){
                downloadFile.mkdirs();
            }
            
            // A non-empty videoUrl selects the watermarked branch; otherwise the source is the
            // address held in the sounds field.
            final String videoPath = share.getVideoUrl();
            if(Validators.isEmpty(videoPath)){// 没有加水印视频
                String netVideoPath = share.getSounds();
                if(!Validators.isEmpty(netVideoPath)) {
                    // A network source is first looked for in the local video cache under a name
                    // derived from the URL. For a path ending in /v/clip01.mp4, fileName is
                    // "clip01.mp4", fName is "clip01", and the local path is VIDEO_PATH +
                    // "clip01.mp4".
                    if(netVideoPath.startsWith("http"))
                    {//网络视频
                        int index = netVideoPath.lastIndexOf("/");
                        String fileName = "";
                        if(index != -1){  
                            fileName = netVideoPath.substring(index + 1);  
                        }  
                        String fName = "";
                        index = fileName.lastIndexOf(".");  
                        // With no dot in the last segment, or no slash at all, fName stays "" and
                        // a random id is used instead, so that lookup never finds an existing file
                        // and the video is downloaded.
                        if(index != -1){  
                            fName = fileName.substring(0, index);  
                        }
                        String localPath = Constants.VIDEO_PATH + (fName.equals("") ? UUIDUtils.createId() : fName) + "." + "mp4";
                        File localFile = new File(localPath);
                        // A cached file is copied synchronously on the calling thread; the
                        // progress dialog is shown and dismissed around the copy.
                        if(localFile.exists())
                        {//视频文件存在，直接复制到下载目录
                            final NewProgressDialog progressDialog = new NewProgressDialog(context, "请稍候...");
                            progressDialog.show();
                            
                            // The destination always gets a new random name, so saving the same
                            // video twice creates two files instead of overwriting.
                            final String saveUrl = Constants.VIDEO_DOWNLOAD_PATH + UUIDUtils.createId() + "." + "mp4";
                            boolean success = FileUtils.copyFile(localPath, saveUrl);
                            
                            progressDialog.dismiss();
                            
                            // Each outcome is reported as a "save_movies_state" analytics event
                            // whose "success" value encodes the branch and a 1 or 0 result.
                            Map<String,String> map = new HashMap<String,String>();
                            if(success){
                                map.put("success", "noWatermark_copy_1");
                                // scanFile makes the media scanner index the new file so it
                                // appears in the device's media apps.
                                MediaScannerConnection.scanFile(context,
                                        new String[] {saveUrl}, null, null);
                                ToastUtils.displayTextShort(context, "下载完成");
                            }
                            else{
                                map.put("success", "noWatermark_copy_0");
                                ToastUtils.displayTextShort(context, "下载失败，请重试");
                            }
                            MobclickAgent.onEvent(context, "save_movies_state",map);
                        }
                        else{//视频文件不存在，新下载 
                            // Without a cached copy the video is downloaded in the background to a
                            // fresh random name in the download directory.
                            final String savePath = Constants.VIDEO_DOWNLOAD_PATH + UUIDUtils.createId() + "." + "mp4";
                            DownLoadWaterVideoTask task = new DownLoadWaterVideoTask(context, true);
                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                
                                @Override
                                public void successCallback(Results result) {
                                    Map<String,String> map = new HashMap<String,String>();
                                    map.put("success", "noWatermark_download_1");
                                    MobclickAgent.onEvent(context, "save_movies_state",map);
                                    
                                    // The scan and the analytics event run only from the success
                                    // callback, after the task has finished.
                                    MediaScannerConnection.scanFile(context, new String[] { savePath }, null, null);
                                    if (!Validators.isEmpty(result.getMessage())) {
                                        ToastUtils.displayTextShort(context, result.getMessage());
                                    }
                                }
                            });
                            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                
                                @Override
                                public void failCallback(Results result) {
                                    Map<String,String> map = new HashMap<String,String>();
                                    map.put("success", "noWatermark_download_0");
                                    MobclickAgent.onEvent(context, "save_movies_state",map);
                                    if (!Validators.isEmpty(result.getMessage())) {
                                        ToastUtils.displayTextShort(context, result.getMessage());
                                    }
                                }
                            });
                            // The source URL is passed first and the destination path second.
                            task.execute(new Params(netVideoPath), new Params(savePath));
                        }
                        
                    }
                    else if(netVideoPath.startsWith(Constants.SDCARD)){//本地视频
                        File localFile = new File(netVideoPath);
                        if(localFile.exists()){//文件存在，直接复制
                            final NewProgressDialog progressDialog = new NewProgressDialog(context, "请稍候...");
                            progressDialog.show();
                            
                            final String saveUrl = Constants.VIDEO_DOWNLOAD_PATH + UUIDUtils.createId() + "." + "mp4";
                            // Copies straight from the original location, with no lookup in the
                            // video cache, unlike the network branch.
                            boolean success = FileUtils.copyFile(netVideoPath, saveUrl);
                            
                            progressDialog.dismiss();
                            
                            Map<String,String> map = new HashMap<String,String>();
                            if(success){
                                map.put("success", "noWatermark_copy_1");
                                MediaScannerConnection.scanFile(context,
                                        new String[] {saveUrl}, null, null);
                                ToastUtils.displayTextShort(context, "下载完成");
                            }
                            else{
                                map.put("success", "noWatermark_copy_0");
                                ToastUtils.displayTextShort(context, "下载失败，请重试");
                            }
                            MobclickAgent.onEvent(context, "save_movies_state",map);
                        }
                    }
                }
            }
            else {//已有加水印视频
                // The watermarked video is saved only when its address starts with "http"; any
                // other value is ignored silently.
                if(videoPath.startsWith("http")) {
                    final String savePath = Constants.VIDEO_DOWNLOAD_PATH + UUIDUtils.createId() + "."
                            + "mp4";
                    DownLoadWaterVideoTask task = new DownLoadWaterVideoTask(context, true);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Results result) {
                            Map<String,String> map = new HashMap<String,String>();
                            map.put("success", "watermark_download_1");
                            MobclickAgent.onEvent(context, "save_movies_state",map);
                            
                            MediaScannerConnection.scanFile(context, new String[] { savePath }, null, null);
                            if (!Validators.isEmpty(result.getMessage())) {
                                ToastUtils.displayTextShort(context, result.getMessage());
                            }
                        }
                    });
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                        @Override
                        public void failCallback(Results result) {
                            Map<String,String> map = new HashMap<String,String>();
                            map.put("success", "watermark_download_0");
                            MobclickAgent.onEvent(context, "save_movies_state",map);
                            if (!Validators.isEmpty(result.getMessage())) {
                                ToastUtils.displayTextShort(context, result.getMessage());
                            }
                        }
                    });
                    // Same argument order as the unwatermarked download: source URL, then
                    // destination path.
                    task.execute(new Params(videoPath), new Params(savePath));
                }
            }
        }
        else{
            ToastUtils.displayTextShort(context, "SD卡不存在");
        }
    }
    
    /**
     * 长按事件处理
     * 
     * @param context
     * @param view
     * @param loginedUser
     * @param share
     * @param collectShareDao
     * @param messages
     * @param collectType
     * @param imageUrl
     */
    public static void showDialogForLongPressed(final Context context, View view,
            final LoginedUser loginedUser, final GroupShare share, final CollectShareDao collectShareDao,
            final String[] messages, final int collectType, final String imageUrl) {
        // Installs a long-press listener on the view; the menu dialog is built anew on each long
        // press, using the final arguments captured here.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // On text views the tag is set to Boolean false before the menu opens.
                if (v instanceof TextView) {
                    v.setTag(false);
                }
                MultiSelDialog multiSelDialog = new MultiSelDialog(context);
                // Actions are chosen by comparing the tapped item text, so the messages array must
                // contain these exact labels; any other label does nothing.
                multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {
                    @Override
                    public void onClick(MultiSelDialog dialog, int which, String text) {
                        if ("匿名举报".equals(text)) {
                            // "Anonymous report" passes only the post id to ForbiddenWordsModel.
                            ForbiddenWordsModel.getInstance().showAnonymousReport(context, share.getId());

                        } else if ("复制".equals(text)) {
                            // "Copy" puts the post's words on the clipboard.
                            ClipboardUtils.copyText(context, share.getWords());

                        } else if ("添加到文档".equals(text) && collectType == 6) {
                            BaseHttpTask task = new BaseHttpTask(context, true);
                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                
                                @Override
                                public void successCallback(Results result) {
                                    ToastUtils.displayTextShort(context, "添加成功");
                                }
                            });
                            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                
                                @Override
                                public void failCallback(Results result) {
                                    ToastUtils.displayTextShort(context, "添加失败");
                                }
                            });
                            // The task receives three Params in order: the login ticket, the
                            // endpoint built from the user's configured base URL, and the form
                            // fields.
                            Params params = new Params(loginedUser.getTicket());
                            Params params1 = new Params(loginedUser.getWebsiteConfig().getEtohUrl()
                                    + "/mydoc/collectDoc.htm");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("userId", loginedUser.getUserId());
                            // The document is identified by the post's docId, which the parsers
                            // fill from the "docs" key.
                            map.put("fileId", share.getDocId());
                            Params params2 = new Params(map);
                            task.execute(params, params1, params2);
                        } else if ("收藏".equals(text)) {
                            // "Collect" posts the favourite to the server and on success both
                            // shows the success toast and stores the record locally.
                            BaseHttpTask task = new BaseHttpTask(context, false);
                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                                @Override
                                public void successCallback(Results result) {
                                    ToastUtils.displayImageToastShort(context, R.drawable.collect_success);
                                    collectDoSuccess(result, share, loginedUser, collectShareDao, collectType, imageUrl);
                                }
                            });
                            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                                @Override
                                public void failCallback(Results result) {
                                    ToastUtils.displayImageToastShort(context, R.drawable.collect_fail);
                                }
                            });
                            // Converts the server reply with JsonEntityUtils.getCollectShareAdd;
                            // collectDoSuccess then casts result.getObject() to a Map and reads id
                            // and createTime from it.
                            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                                @Override
                                public Object dataCallback(com.alibaba.fastjson.JSONObject jsonObject)
                                        throws com.alibaba.fastjson.JSONException {
                                    return JsonEntityUtils.getCollectShareAdd(jsonObject);
                                }
                            });
                            Params params = new Params(loginedUser.getTicket());
                            Params params1 = new Params(loginedUser.getWebsiteConfig().getEtohUrl()
                                    + "/collect/add.json");

                            // The form fields depend on collectType and imageUrl; see
                            // getCollectParamsMap.
                            Map<String, String> map = getCollectParamsMap(share, loginedUser, collectType, imageUrl);

                            Params params2 = new Params(map);
                            task.execute(params, params1, params2);
                        } else if ("保存".equals(text)) {
                            // "Save" reuses downloadVideo, which ignores non-video shares, so this
                            // label only does something for video posts.
                            downloadVideo(context, share);
                        }
                    }
                });
                multiSelDialog.show();//显示长加事件的弹动框
                // Returning true consumes the long press, so no ordinary click is delivered after
                // the dialog opens.
                return true;//消费事件
            }
        });
    }

    /**
     * 收藏成功后处理本地库
     * 
     * @param result
     * @param share
     * @param loginedUser
     * @param collectShareDao
     * @param collectType
     * @param imageUrl
     */
    @SuppressWarnings("unchecked")
    public static void collectDoSuccess(Results result, GroupShare share, LoginedUser loginedUser,CollectShareDao collectShareDao, int collectType, String imageUrl) {
        // The unchecked cast expects the map produced by the data callback; a different object
        // type throws ClassCastException here.
        Map<String, Object> map = (Map<String, Object>) result.getObject();
        // Nothing is stored unless the reply has both a non-null id and a non-null createTime.
        if (map.containsKey("id") && map.containsKey("createTime") && map.get("id") != null
                && map.get("createTime") != null) {
            String id = (String) map.get("id");
            // createTime must be a Long; an Integer or String value throws on this cast.
            long createTime = (Long) map.get("createTime");
            CollectShare collectShare = new CollectShare();

            collectShare.setId(id);
            collectShare.setCreationTime(createTime);
            collectShare.setAvatarUrl(share.getHeadIconUrl());
            // fromType 1 matches the "1" that getCollectParamsMap sends to the server.
            collectShare.setFromType(1);
            collectShare.setResType(collectType);
            collectShare.setSourceId(share.getUserId());
            collectShare.setSourceName(share.getRealName());
            collectShare.setUserId(loginedUser.getUserId());

            // The stored content follows the same collectType rules as the request map, e.g. type
            // 2 stores imageUrl and the picture tip, type 3 the sounds value and its length. Any
            // other type, such as 6, keeps only the common fields.
            if (collectType == 1) {
                collectShare.setContent(share.getWords());

            } else if (collectType == 2) {
                collectShare.setContent(imageUrl);
                collectShare.setPicTip(share.getPicsTip());

            } else if (collectType == 3) {
                collectShare.setContent(share.getSounds());
                collectShare.setSoundTimeLength(share.getTimeLength());

            } else if (collectType == 4) {
                // For type 4 the avatar comes from the server reply and replaces the poster's head
                // icon set above.
                String avatarUrl = (String) map.get("avatarUrl");
                collectShare.setAvatarUrl(avatarUrl);
                collectShare.setContent(share.getLinkUrl());
                collectShare.setTitle(share.getTitle());
                collectShare.setPicUrls(share.getSquarePic());
                collectShare.setPicTip(share.getRemark());
            } else if (collectType == 5) {
                collectShare.setContent(share.getSounds());
                collectShare.setPicUrls(share.getPics());
            }
            // The local favourite is written only after the server confirmed it.
            collectShareDao.addOneCollectShare(collectShare);
        }
    }

    /**
     * 取得收藏参数
     * 
     * @param share
     * @param loginedUser
     * @param collectType
     * @param imageUrl
     * @return
     */
    public static Map<String, String> getCollectParamsMap(GroupShare share, LoginedUser loginedUser, int collectType,
            String imageUrl) {
        // Builds the form for the collect request: the shared fields first, then content and ext
        // chosen by collectType.
        Map<String, String> map = new HashMap<String, String>();

        map.put("userId", loginedUser.getUserId());
        map.put("avatarUrl", share.getHeadIconUrl());
        map.put("fromType", "1");
        map.put("sourceId", share.getUserId());
        map.put("sourceName", share.getRealName());
        // resType is the collectType as a decimal string, e.g. 4 becomes "4".
        map.put("resType", collectType + "");

        if (collectType == 1) {
            map.put("content", share.getWords());
            // Type 1 always sends an empty ext and never calls getExtParam.
            map.put("ext", "");// 预留参数为空

        } else {
            // Types other than 1 to 5 send no content key at all, but still get an ext, which is
            // then "{}".
            if (collectType == 2) {
                map.put("content", imageUrl);

            } else if (collectType == 3) {
                map.put("content", share.getSounds());

            } else if (collectType == 4) {
                map.put("content", share.getLinkUrl());
            } else if (collectType == 5) {
                map.put("content", share.getSounds());
            }

            // For example type 3 with timeLength 12 sends content set to the sounds value and ext
            // {"soundTimeLength":"12"}.
            String ext = getExtParam(share, collectType);
            map.put("ext", ext);
        }
        return map;
    }

    /**
     * 取得收藏ext参数
     * 
     * @param share
     * @param collectType
     * @return
     */
    public static String getExtParam(GroupShare share, int collectType) {
        // Collects the type-specific extra fields and serialises them with fastjson, which leaves
        // out entries whose value is null. For example type 5 with pics "p1,p2" gives
        // {"picUrls":"p1,p2"}; types without extra fields give "{}".
        Map<String, String> map = new HashMap<String, String>();
        String json = "";
        if (collectType == 2) {
            map.put("picTip", share.getPicsTip());

        } else if (collectType == 3) {
            // The length is sent as a string, so the JSON value is quoted.
            map.put("soundTimeLength", share.getTimeLength() + "");

        } else if (collectType == 4) {
            map.put("title", share.getTitle());
            map.put("publicId", share.getPublicId());
            map.put("picUrls", share.getSquarePic());
            map.put("remark", share.getRemark());
        } else if (collectType == 5) {
            map.put("picUrls", share.getPics());
        }
        json = JSON.toJSONString(map);
        // The final ext JSON is logged before being returned.
        LogUtils.info("collect add json", json);
        return json;
    }

    /**
     * 构造收藏对象
     * 
     * @param loginedUser
     * @param share
     * @param collectType
     * @param imageUrl
     * @return
     */
    public static CollectShare getCollectFullVideoObj(LoginedUser loginedUser, GroupShare share, int collectType,
            String imageUrl) {
        // Builds a favourite record from the post without contacting the server, so id and
        // creationTime stay unset; nothing is stored here.
        CollectShare collectShare = new CollectShare();
        collectShare.setAvatarUrl(share.getHeadIconUrl());
        collectShare.setFromType(1);
        collectShare.setResType(collectType);
        collectShare.setSourceId(share.getUserId());
        collectShare.setSourceName(share.getRealName());
        collectShare.setUserId(loginedUser.getUserId());

        // Fields follow the same collectType rules as collectDoSuccess, except for the type 4
        // picture tip below.
        if (collectType == 1) {
            collectShare.setContent(share.getWords());

        } else if (collectType == 2) {
            collectShare.setContent(imageUrl);
            collectShare.setPicTip(share.getPicsTip());

        } else if (collectType == 3) {
            collectShare.setContent(share.getSounds());
            collectShare.setSoundTimeLength(share.getTimeLength());

        } else if (collectType == 4) {
            collectShare.setContent(share.getLinkUrl());
            collectShare.setTitle(share.getTitle());
            collectShare.setPicUrls(share.getSquarePic());
            // Type 4 joins publicId and remark with a slash, e.g. "P1" and "hi" give "P1/hi"; a
            // null publicId becomes the text "null" through string concatenation.
            collectShare.setPicTip(share.getPublicId() + "/" + share.getRemark());
        } else if (collectType == 5) {
            collectShare.setContent(share.getSounds());
            collectShare.setPicUrls(share.getPics());
        }
        return collectShare;
    }
}
