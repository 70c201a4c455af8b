/*
 * Keeps circle messages for an owner user in the local appstore_circle_message table, on top of
 * BasicDao2's insert, update and query helpers. Inserts first call getSingleMessage, so a message
 * already stored for that circle, owner and id is skipped. Most reads, status updates and deletes
 * filter by owner, and they also match rows whose owner_user_id is the fixed constant written in
 * each SQL string. MessageMultiRowMapper turns cursor rows into CircleMessage objects and the
 * single-row mapper reuses it, while per-circle counts come back as a map through
 * MessageMapRowMapper.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.CircleMessage;
import com.selmelia.jalvilio.android.enums.MessageStatusEnum;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CircleMessageDao extends BasicDao2 {
	/** 页面大小 */
	public final static int     PAGE_SIZE                       = 10;
	/**
	 * Bare DELETE with no WHERE; both remove methods add AND conditions through SqlCreator before
	 * running it.
	 */
	private static final String DELETE_MESSAGE                  = "DELETE FROM appstore_circle_message";
	// 根据CircleID，owerId拉取消息列表，"00000000000000000000000000000000"表示公共消息
	private static final String FIND_NEW_MESSAGE_BY_OWNERID     = "SELECT * FROM appstore_circle_message WHERE circle_id = ? AND (owner_user_id = ? OR owner_user_id = '00000000000000000000000000000000') AND status = 0 ORDER BY creation_time DESC";
	/**
	 * Only status-0 rows change; the new status is the first bound argument, so rows already moved
	 * off 0 are not touched again.
	 */
	private static final String UPDATE_MESSAGEBY_OWNERUSERID    = "UPDATE appstore_circle_message SET status=? WHERE circle_id=? AND (owner_user_id = ? OR owner_user_id = '00000000000000000000000000000000') AND status=0";
	private static final String FIND_SINGLE_MESSAGE             = "SELECT * FROM appstore_circle_message WHERE circle_id = ? AND (owner_user_id = ? OR owner_user_id = '00000000000000000000000000000000') AND id = ? ";
	private static final String FIND_MESSAGE_BY_OWNERUSERID     = "SELECT * FROM appstore_circle_message WHERE circle_id = ? AND (owner_user_id = ? OR owner_user_id = '00000000000000000000000000000000') ORDER BY creation_time DESC";
	/**
	 * Groups status-0 rows by circle for one owner; COUNT(*) is aliased messagecount so
	 * MessageMapRowMapper can read it by name. Circles with no such rows are absent from the
	 * result rather than mapped to 0.
	 */
	private static final String FIND_MESSAGE_COUNT              = "SELECT circle_id,COUNT(*) messagecount FROM appstore_circle_message WHERE (owner_user_id = ? OR owner_user_id = '00000000000000000000000000000000') AND status = 0 GROUP BY circle_id";
	
	/**
	 * Each item is looked up by its own circle and id but under the ownerId argument, and only
	 * items not found are collected for a single insertBatch call. Items are checked against the
	 * table, not against each other, so two items with the same id in one list are both inserted.
	 * If ownerId is empty, getSingleMessage returns null and every item is inserted. Because the
	 * method is synchronized, batch calls on one instance do not interleave their checks and
	 * inserts.
	 */
	public synchronized void addBatchMessage(List<CircleMessage> shareList, String ownerId) {
		if(!Validators.isEmpty(shareList)) {
			List<ContentValues> datasList = new ArrayList<ContentValues>();
			CircleMessage circleMessage = null;
			for(CircleMessage circleShare : shareList) {
				circleMessage = this.getSingleMessage(circleShare.getCircleId(), ownerId, circleShare.getId());
				if(circleMessage == null){
					datasList.add(circleShare.toContentValues());
				}
			}
			insertBatch("appstore_circle_message", null, datasList);
		}
	}
	
	/**
	 * Unlike the batch form, the lookup uses the message's own owner id; a null message is
	 * ignored.
	 */
	public void addCircleMessage(CircleMessage circleMessage) {
		if(circleMessage != null) {
			CircleMessage obj = getSingleMessage(circleMessage.getCircleId(), circleMessage.getOwerUserId() ,circleMessage.getId());
			if(obj == null) {
				insert("appstore_circle_message", null, circleMessage.toContentValues());
			}
		}
	}
	
	/**
	 * Deletes the circle's rows whose status equals MessageStatusEnum.OK, for this owner or the
	 * constant owner id; nothing happens when circleId is empty. The DELETE runs through update
	 * with SqlCreator's SQL and arguments.
	 */
	public void removeMessageByOwnerUserId(String circleId, String ownerUserId) {
		if(!Validators.isEmpty(circleId)) {
			SqlCreator sqlCreator = new SqlCreator(DELETE_MESSAGE, false);
			sqlCreator.and("circle_id = ?", circleId, true);
			sqlCreator.and("status = ?", MessageStatusEnum.OK.getValue() + "", true);
			sqlCreator.and("(owner_user_id = ? OR owner_user_id='00000000000000000000000000000000')", ownerUserId, true);
			update(sqlCreator.getSQL(), sqlCreator.getArgs());
		}
	}
	
	/**
	 * Deletes by id alone, across every circle and owner.
	 */
	public void removeById(String id) {
		if(!Validators.isEmpty(id)) {
			SqlCreator sqlCreator = new SqlCreator(DELETE_MESSAGE, false);
			sqlCreator.and("id = ?", id, true);
			update(sqlCreator.getSQL(), sqlCreator.getArgs());
		}
	}
	
	/**
	 * The array binds status, circleId and ownerUserId in the same order as the placeholders.
	 */
	public void updateStatusByOwerUserId(int status, String circleId, String ownerUserId) {
		if(!Validators.isEmpty(circleId)) {
			update(UPDATE_MESSAGEBY_OWNERUSERID, new Object[]{status, circleId, ownerUserId});
		}
	}
	
	/**
	 * Maps each grouped row to its circle_id key and messagecount value for getNewMessageCount.
	 */
	private class MessageMapRowMapper implements MapRowMapper<String, Integer> {
		
		@Override
		public String mapRowKey(Cursor rs, int rowNum) throws SQLException {
			return rs.getString(rs.getColumnIndex("circle_id"));
		}

		@Override
		public Integer mapRowValue(Cursor rs, int rowNum) throws SQLException {
			return rs.getInt(rs.getColumnIndex("messagecount"));
		}
		
		
	}
	
	/**
	 * Copies one cursor row into a new CircleMessage by column name; rowNum is not used, so the
	 * single-row mapper can pass any value.
	 */
	private class MessageMultiRowMapper implements MultiRowMapper<CircleMessage> {

		@Override
		public CircleMessage mapRow(Cursor rs, int rowNum) throws SQLException {
			CircleMessage circleMessage = new CircleMessage();
			circleMessage.setId(rs.getString(rs.getColumnIndex("id")));
			circleMessage.setCircleId(rs.getString(rs.getColumnIndex("circle_id")));
			circleMessage.setUserId(rs.getString(rs.getColumnIndex("user_id")));
			
			circleMessage.setTopWords(rs.getString(rs.getColumnIndex("top_words")));
			circleMessage.setTopPics(rs.getString(rs.getColumnIndex("top_pics")));
			circleMessage.setTopSounds(rs.getString(rs.getColumnIndex("top_sounds")));
			circleMessage.setWords(rs.getString(rs.getColumnIndex("words")));
			circleMessage.setSounds(rs.getString(rs.getColumnIndex("sounds")));
			circleMessage.setShareType(rs.getInt(rs.getColumnIndex("share_type")));
			circleMessage.setTopId(rs.getString(rs.getColumnIndex("top_id")));
			circleMessage.setCreationTime(rs.getLong(rs.getColumnIndex("creation_time")));
			circleMessage.setRealName(rs.getString(rs.getColumnIndex("realName")));
			
			circleMessage.setHeadIconUrl(rs.getString(rs.getColumnIndex("headIconUrl")));
			circleMessage.setTimeLength(rs.getInt(rs.getColumnIndex("time_length")));
			
			circleMessage.setDocId(rs.getString(rs.getColumnIndex("doc_Id")));
			circleMessage.setDocName(rs.getString(rs.getColumnIndex("doc_name")));
			circleMessage.setDocType(rs.getInt(rs.getColumnIndex("doc_type")));
			
			circleMessage.setTopShareType(rs.getInt(rs.getColumnIndex("top_shareType")));
			
			circleMessage.setOwerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
			circleMessage.setTitle(rs.getString(rs.getColumnIndex("title")));
			return circleMessage;
		}
		
	}
	
	/**
	 * Reuses the multi-row mapping for one row, passing 0 as the row number.
	 */
	private class MessageSingleRowMapper implements SingleRowMapper<CircleMessage> {

		@Override
		public CircleMessage mapRow(Cursor rs) throws SQLException {
			return new MessageMultiRowMapper().mapRow(rs, 0);
		}
		
	}
	
	/**
	 * Returns null without querying when any argument is empty, and both add methods then insert
	 * the message.
	 */
	public CircleMessage getSingleMessage(String circleId, String ownerId, String id) {
		if(Validators.isEmpty(circleId) || Validators.isEmpty(ownerId) || Validators.isEmpty(id)) {
			return null;
		}
		return query(FIND_SINGLE_MESSAGE, new String[]{circleId, ownerId, id}, new MessageSingleRowMapper());
	}
	
	public List<CircleMessage> getMessageListByOwerUserId(String circleId, String ownerUserId, int pageNum) {
		if(Validators.isEmpty(circleId)) {
			return Collections.emptyList();
		}
		
		// For example, pageNum 2 gives " limit 10 Offset 20", the 21st to 30th newest messages;
		// pageNum 0 is the first page.
		String sql = " limit " + String.valueOf(PAGE_SIZE) + " Offset " + pageNum * PAGE_SIZE;
		return query(FIND_MESSAGE_BY_OWNERUSERID + sql, new String[]{circleId, ownerUserId}, new MessageMultiRowMapper());
	}
	
	/**
	 * Unpaged list of the circle's status-0 messages, newest first.
	 */
	public List<CircleMessage> getNewMessageListByOwerUserId(String circleId, String ownerId) {
		if(Validators.isEmpty(circleId)) {
			return Collections.emptyList();
		}
		
		return query(FIND_NEW_MESSAGE_BY_OWNERID, new String[]{circleId, ownerId}, new MessageMultiRowMapper());
	}
	
	/**
	 * Returns an empty map for an empty ownerId; otherwise it maps each circle id to its count of
	 * status-0 messages.
	 */
	public Map<String, Integer> getNewMessageCount(String ownerId) {
		if(Validators.isEmpty(ownerId)) {
			return Collections.emptyMap();
		}
		return query(FIND_MESSAGE_COUNT, new String[]{ownerId}, new MessageMapRowMapper());
	}
	
	/**
	 * 根据朋友圈, 用户, 拉取消息
	 */
	public List<CircleMessage> getAllMessageByOwerUserId(String circleId, String ownerUserId) {
		// Runs the same query as the paged list but without LIMIT, so every matching message is
		// returned, newest first.
		if(Validators.isEmpty(circleId)) {
			return Collections.emptyList();
		}
		
		return query(FIND_MESSAGE_BY_OWNERUSERID, new String[]{circleId, ownerUserId}, new MessageMultiRowMapper());
	}
}
