/*
 * Rewrites the stored JSON of one group share. A share is looked up by topic id, owner user id and
 * type, and its data string is parsed. One list, "praiseList" or "commentList", is replaced with
 * an array built from the given entities, and the result is written back through the same DAO.
 * Other keys in the data stay as they were. Both static methods do nothing when no share matches,
 * and they print and swallow any exception.
 */
package com.selmelia.jalvilio.android.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.GroupShareDaoAdapter;
import com.selmelia.jalvilio.android.entity.GroupComment;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.entity.GroupSharePraise;

import java.util.List;

public class GroupShareModel {
    /**
     * Fetched once when the class loads and shared by both methods.
     */
    private static final GroupShareDaoAdapter groupShareDao = DBManager.getGroupShareDaoAdapter();//获取群分享数据库操作对象
    /**
     * 修改点赞的列表数据
     * 
     * @param topId
     * @param ownerUserId
     * @param type
     * @param sharePraiseList
     */
    public static void modifySharePraiseList(String topId, String ownerUserId, int type, List<GroupSharePraise> sharePraiseList) {
        // Empty ids or a null list skip the update; an empty list still replaces the praises with
        // an empty array.
        if(!Validators.isEmpty(topId) && !Validators.isEmpty(ownerUserId) && sharePraiseList != null)
        {
        	try {
				GroupShare groupShare = groupShareDao.getGroupShareId(topId, ownerUserId, type);//根据id获取相关群分享
		        if(groupShare != null) {
		        	JSONObject objJson = JSONObject.parseObject(groupShare.getData());
		            JSONArray jsonArray = new JSONArray();
		            // Each praise becomes a JSON object with seven fields copied from the entity.
		            for(GroupSharePraise gsp : sharePraiseList)
		            {
		            	JSONObject obj = new JSONObject();
		            	obj.put("userId", gsp.getUserId());
		            	obj.put("realName", gsp.getRealName());
		            	obj.put("sequence", gsp.getSequence());
		            	obj.put("creationTime", gsp.getCreationTime());
		            	obj.put("headIconUrl", gsp.getHeadIconUrl());
		            	obj.put("topId", gsp.getTopId());
		            	obj.put("groupId", gsp.getGroupId());
		            	jsonArray.add(obj);
		            }
		            objJson.put("praiseList", jsonArray);
		            // Writes back under the share's own id and owner id from the lookup, together
		            // with the caller's type.
		            groupShareDao.modifyShareData(groupShare.getId(), groupShare.getOwnerUserId(), type, objJson.toJSONString());//修改群分享数据
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    	
    }

    /**
     * 保存评论到数据库
     * @param topId
     * @param ownerUserId
     * @param type
     * @param groupCommentList
     */
    public static void addShareCommentList(final String topId, final String ownerUserId, final int type, final List<GroupComment> groupCommentList)
    {
        // Only topId and the list are checked here; ownerUserId goes to the lookup as given.
        if(Validators.isEmpty(topId) || groupCommentList == null)
        {
            return;
        }
        try {
        	GroupShare groupShare = groupShareDao.getGroupShareId(topId, ownerUserId,type);//根据topId获取相关群分享
	        if(groupShare != null) {
	            JSONObject objJson = JSONObject.parseObject(groupShare.getData());
	            JSONArray jsonArray = new JSONArray();
	            for(GroupComment groupComment : groupCommentList)
	            {
	            	JSONObject obj = new JSONObject();
	            	// Each comment's topId is set to the matched share's id, not read from the
	            	// comment.
	            	obj.put("topId", groupShare.getId());
	            	obj.put("id", groupComment.getId());
	            	obj.put("realName", groupComment.getRealName());
	            	obj.put("creationTime", groupComment.getCreationTime());
	            	obj.put("timeLength", groupComment.getTimeLength());
	            	obj.put("words", groupComment.getWords());
	            	obj.put("userId", groupComment.getUserId());
	            	obj.put("replyUserId", groupComment.getReplyUserId());
	            	obj.put("replyName", groupComment.getReplyName());
	            	obj.put("headIconUrl", groupComment.getHeadIconUrl());
	            	obj.put("sounds", groupComment.getSounds());
	            	jsonArray.add(obj);
	            }
	            // Replaces the whole comment list, so comments absent from the input are removed
	            // from the stored data.
	            objJson.put("commentList", jsonArray);
	            groupShareDao.modifyShareData(groupShare.getId(), groupShare.getOwnerUserId(), type, objJson.toJSONString());//修改群分享数据
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
}
