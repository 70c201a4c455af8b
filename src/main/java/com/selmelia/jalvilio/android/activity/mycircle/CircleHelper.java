/*
 * Converts lists of circle share praises and comments to and from JSON array text. The
 * list-to-text direction builds the array by hand from each element's own toJsonString output. The
 * text-to-list direction parses with org.json and copies named keys through JsonUtils. The
 * overloads share names, so the argument type (a List or a String) picks the direction, and a
 * parse error ends parsing early without throwing.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import com.selmelia.jalvilio.android.entity.CircleShareComment;
import com.selmelia.jalvilio.android.entity.CircleSharePraise;
import com.selmelia.jalvilio.android.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: <圈子帮助类>
 */
public class CircleHelper {
    /**
     * Commas are placed by index: each matched element not at the last index gets a trailing
     * comma. So a list of praises p0 and p1 gives "[p0,p1]", and an empty list gives "[]". Only
     * praise and comment elements are written; any other element type adds nothing.
     */
    private static <E> String getJsonStringByList(List<E> list) {
        StringBuilder jsonSb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            E cacheData = list.get(i);
            if (cacheData instanceof CircleSharePraise) {
                CircleSharePraise praise = (CircleSharePraise) cacheData;

                if (i != list.size() - 1) {
                    jsonSb.append(praise.toJsonString() + ",");
                }
                else {
                    jsonSb.append(praise.toJsonString());
                }
            }
            else if (cacheData instanceof CircleShareComment) {
                CircleShareComment comment = (CircleShareComment) cacheData;

                if (i != list.size() - 1) {
                    jsonSb.append(comment.toJsonString() + ",");
                }
                else {
                    jsonSb.append(comment.toJsonString());
                }
            }
        }
        jsonSb.append("]");
        return jsonSb.toString();
    }

    /**
     * The generic helper's instanceof checks route each element to CircleSharePraise.toJsonString.
     */
    public static String getJsonByPraiseList(List<CircleSharePraise> praiseList) {
        return getJsonStringByList(praiseList);
    }

    /**
     * Same route as the praise overload, but through CircleShareComment.toJsonString.
     */
    public static String getJsonByCommentList(List<CircleShareComment> commentList) {
        return getJsonStringByList(commentList);
    }

    public static List<CircleSharePraise> getJsonByPraiseList(String praiseListJson) {
        List<CircleSharePraise> praiseList = new ArrayList<CircleSharePraise>();
        JSONArray jsonPraiseList = null;
        // A JSONException, from text that is not an array or an element that is not an object, is
        // caught below. The list keeps the entries built before the failure, so if element 2 is
        // malformed the result holds elements 0 and 1.
        try {
            jsonPraiseList = new JSONArray(praiseListJson);
            if (jsonPraiseList != null) {
                for (int j = 0; j < jsonPraiseList.length(); j++) {
                    JSONObject objectPraise = jsonPraiseList.getJSONObject(j);
                    CircleSharePraise praise = new CircleSharePraise();
                    // Only userId and avatarUrl are copied; any other keys in the object are
                    // ignored.
                    praise.setUserId(JsonUtils.getString(objectPraise, "userId"));
                    praise.setAvatarUrl(JsonUtils.getString(objectPraise, "avatarUrl"));
                    praiseList.add(praise);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return praiseList;
    }

    public static List<CircleShareComment> getJsonByCommentList(String commentListJson) {
        List<CircleShareComment> commentList = new ArrayList<CircleShareComment>();
        JSONArray jsonCommentList = null;
        try {
            // Same partial-result behaviour as the praise parser when a JSONException is caught.
            jsonCommentList = new JSONArray(commentListJson);
            if (jsonCommentList != null) {
                for (int k = 0; k < jsonCommentList.length(); k++) {
                    JSONObject objectComment = jsonCommentList.getJSONObject(k);
                    CircleShareComment comment = new CircleShareComment();
                    // The comment id is read from the key "id", not "commentId".
                    comment.setCommentId(JsonUtils.getString(objectComment, "id"));
                    comment.setTopId(JsonUtils.getString(objectComment, "topId"));
                    comment.setUserId(JsonUtils.getString(objectComment, "userId"));
                    comment.setRealName(JsonUtils.getString(objectComment, "realName"));
                    comment.setAvatarUrl(JsonUtils.getString(objectComment, "avatarUrl"));
                    comment.setWord(JsonUtils.getString(objectComment, "word"));
                    comment.setToUserId(JsonUtils.getString(objectComment, "toUserId"));
                    comment.setToUserName(JsonUtils.getString(objectComment, "toUserName"));
                    // creationTime is the only field read as a long; the others are read as
                    // strings.
                    comment.setCreationTime(JsonUtils.getLong(objectComment, "creationTime"));
                    commentList.add(comment);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return commentList;
    }
}
