/*
 * Reads and writes chat message rows in the msg_detail table, where each row is identified by its
 * message id together with user_id. Writers either run fixed UPDATE statements with positional
 * arguments or pass ContentValues. The query methods build their WHERE clauses through SqlCreator,
 * then hand each cursor row to the inner mappers, which turn it into a MsgDetail. Several write
 * paths first call getMsgDetail to choose between inserting, updating, or deleting and
 * reinserting. Conversation listings sort by receive_time; the paged ones fetch newest first under
 * a row limit and then reverse the list, so callers get oldest first.
 */
package com.selmelia.jalvilio.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.util.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quatenex.weixinserver.enums.MsgType;

public class MsgDetailDaoAdapter extends BasicDao2{
	private static final String UPDATE_ISREAD = "UPDATE msg_detail SET is_readed = ? WHERE id = ? AND user_id = ?";
	private static final String UPDATE_CANCEL_STATUS = "UPDATE msg_detail SET msg_type = ? WHERE id = ? AND user_id = ?";
	private static final String UPDATE_CONTENT_EXT = "UPDATE msg_detail SET content_ext = ? WHERE id = ? AND user_id = ?";
	/**
	 * Sets the same column as UPDATE_ISREAD, but takes user_id before id, so callers must pass the
	 * arguments in that order.
	 */
	private static final String UPDATE_READED = "UPDATE msg_detail SET is_readed = ? WHERE user_id = ? AND id = ?";
	private static final String UPDATE_IS_CLICK = "UPDATE msg_detail SET is_click = ? WHERE user_id = ? AND id = ?";
	private static final String UPDATE_AT_IDS = "UPDATE msg_detail SET content_ext = ? WHERE user_id = ? AND id = ?";

	private static final String FIND_MSG_DETAIL = "SELECT * FROM msg_detail";
	private static final String DELETE_MSG_DETAIL = "DELETE FROM msg_detail";

	/**
	 * Inserts each detail whose id and user_id pair is not stored yet and leaves existing rows
	 * untouched. The result is true only when every detail was already present, or when the array
	 * is null; a single new insert makes it false. Synchronized so that each lookup and insert
	 * does not interleave with other synchronized calls on the same instance.
	 */
	public synchronized boolean addDetails(MsgDetail... ds){
		boolean result = true;
		if(ds == null){
			return true;
		}
		for(MsgDetail d: ds){
			boolean b = false;
			MsgDetail temp = getMsgDetail(d.getId(), d.getUserId());
			if(temp != null){
				b = true;
			}else{
				b = false; result = false;
			}
			if(!b){
				insert("msg_detail", null, d.toContentValues());

			}
		}

		return result;
	}
	
	/**
	 * Upserts a cancel state: if the row exists, only msg_type is overwritten with the detail's
	 * type; otherwise the whole detail is inserted.
	 */
	public void addDetailForCancelMsg(MsgDetail detail){
		if(detail == null) {
			return;
		}
		MsgDetail temp = getMsgDetail(detail.getId(), detail.getUserId());
		if(temp != null) {
			update(UPDATE_CANCEL_STATUS, new Object[] {detail.getMsgType(), detail.getId(), detail.getUserId()});
		}else {
			insert("msg_detail", null, detail.toContentValues());
		}
		
	}
	
	/**
	 * Sets msg_type to -1 for every listed id in one batch. The n-th ContentValues is paired with
	 * the n-th where-args array, and the match is on id alone, not on user_id.
	 */
	public void batchUpdateCancel(List<String> ids) {
		if(Validators.isEmpty(ids)) {
			return;
		}
		List<ContentValues> list = new ArrayList<>();
		List<String[]> where = new ArrayList<>();
		for(String id: ids) {
			String[] whereArgs = new String[] {id};
			where.add(whereArgs);
			ContentValues cv = new ContentValues();
			cv.put("msg_type", -1);
			list.add(cv);
		}
		updateBatch("msg_detail", list, "id = ?", where);
	}
	
	/**
	 * Deletes any stored row with the same id and user_id first, so the insert always writes the
	 * full new detail instead of colliding with the old row.
	 */
	public void addTempDetail(MsgDetail detail){
		if(detail == null) {
			return;
		}
		MsgDetail temp = getMsgDetail(detail.getId(), detail.getUserId());
		if(temp != null) {
			removeMsg(detail.getId(), detail.getUserId());
		}
		insert("msg_detail", null, detail.toContentValues());
		
	}
	
	public void modifyMsgContentExt(String contentExt, String id, String userId){
		if(Validators.isEmpty(id) || Validators.isEmpty(userId)){
			return;
		}
		update(UPDATE_CONTENT_EXT, new Object[]{contentExt, id, userId});
	}

	public void modifyMsgReaded(String id, String userId, int isReaded){
		if(Validators.isEmpty(id) || Validators.isEmpty(userId)){
			return;
		}
		update(UPDATE_ISREAD, new Object[]{isReaded, id, userId});
	}

	/**
	 * When receiveTime is 0, only is_sent changes. Otherwise receive_time is also rewritten,
	 * converted from epoch milliseconds through DateUtils.date2String.
	 */
	public void modifyMsgSent(String id, String userId, long receiveTime, int isSent){
		
			ContentValues values = new ContentValues();
			values.put("is_sent", isSent);
			if (receiveTime != 0) {
				values.put("receive_time", DateUtils.date2String(new Date(receiveTime)));
			}
			update("msg_detail", values, "id=? and user_id= ?",new String[]{id,userId});
			
		
	}

	/**
	 * Touches only receive_time, and only when receiveTime is nonzero.
	 */
	public void modifyReceiveTime(String id, String userId, long receiveTime){
		
		ContentValues values = new ContentValues();
		if (receiveTime != 0) {
			values.put("receive_time", DateUtils.date2String(new Date(receiveTime)));
		}
		update("msg_detail", values, "id=? and user_id= ?",new String[]{id,userId});
		
	
}
	
	/**
	 * Issues one UPDATE per id rather than a single batch.
	 */
	public void modifyMsgSents(List<String> ids , String userId, int isSent){
		if(Validators.isEmpty(ids) || Validators.isEmpty(userId)){
			return;
		}
		for(String id : ids){
			ContentValues values = new ContentValues();
			values.put("is_sent", isSent);
			// The is_sent < 4 condition leaves any row already at 4 or above unchanged. For
			// example, a row at 4 keeps its value even when isSent is 2.
			update("msg_detail", values, "id= ? and user_id= ? and is_sent < 4",new String[]{id,userId});
			
		}
	}
	
	public void removeMsg(String id, String userId){
		if(Validators.isEmpty(id) || Validators.isEmpty(userId)){
			return;
		}
		// The DELETE built here is run through update together with its collected arguments.
		SqlCreator sqlCreator = new SqlCreator(DELETE_MSG_DETAIL, false);
		sqlCreator.and("id = ?", id, true);
		sqlCreator.and("user_id = ?", userId, true);
		
		update(sqlCreator.getSQL(), sqlCreator.getArgs());

	}
	
	public void removeMsgsByToIdAndUserId(String userId, int toType, String toId){
	    if(Validators.isEmpty(userId)){
	        return;
	    }
	    
	    SqlCreator sqlCreator = new SqlCreator(DELETE_MSG_DETAIL, false);
        sqlCreator.and("to_id = ?", toId, true);
        sqlCreator.and("user_id = ?", userId, true);
        sqlCreator.and("to_type = ?", String.valueOf(toType), true);
        
        update(sqlCreator.getSQL(), sqlCreator.getArgs());

	}

	/**
	 * Marks each id as read (is_readed = 1), one statement per id.
	 */
	public void modifyMsgReadedOfMsgs(String userId, String... msgIds){
		if(Validators.isEmpty(userId) || Validators.isEmpty(msgIds)){
			return;
		}
		for(String id : msgIds){
			update(UPDATE_READED, new Object[]{1, userId, id});
		}
	}
	public void modifyVoiceIsClick(String userId ,String msgId ,int isClick){
		if(!Validators.isEmpty(userId) || !Validators.isEmpty(msgId)){
		update(UPDATE_IS_CLICK,new Object[]{ isClick, userId, msgId });
		}
	}
	
	public void modifyMsgAtIds(String userId, String msgId){
		if(!Validators.isEmpty(userId) || !Validators.isEmpty(msgId)){
			update(UPDATE_AT_IDS,new Object[]{ "", userId, msgId });
		}
	}
	/**
	 * Lists the user's messages of one target type across every to_id where need_back is 1 and
	 * is_sent is below ChatSendEnum.READED, oldest receive_time first. The user_id clause is added
	 * only when userId is non-empty.
	 */
	public synchronized List<MsgDetail> getMsgs(String userId, int toType) {
		List<MsgDetail> details = new ArrayList<MsgDetail>();
		SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL, false);
		
		sqlCreator.and("user_id = ?",userId,!Validators.isEmpty(userId));
		sqlCreator.and("to_type = ?",String.valueOf(toType),true);
		sqlCreator.and("need_back = ?","1",true);
		sqlCreator.and("is_sent < ?",String.valueOf(ChatSendEnum.READED.getValue()),true);
		sqlCreator.orderBy("receive_time");
		details = query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailMultiRowMapper());
		return details;
	}
	
	
	/**
	 * Returns the whole history of one conversation in ascending receive_time order, with no row
	 * limit.
	 */
	public List<MsgDetail> getMsgDetails(String userId, int toType,String toId) {
		List<MsgDetail> details = new ArrayList<MsgDetail>();
		SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL, false);
		
		sqlCreator.and("user_id = ?",userId,!Validators.isEmpty(userId));
		sqlCreator.and("to_type = ?",String.valueOf(toType),true);
		sqlCreator.and("to_id = ?", toId,true);
		sqlCreator.orderBy("receive_time");
		details = query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailMultiRowMapper());
		return details;
		
	}
	
	
	public List<MsgDetail> getMsgDetailsByReadStatus(String userId, int toType,String toId,int isReaded, int needBack){
		List<MsgDetail> details = new ArrayList<MsgDetail>();
		SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL, false);
		
		sqlCreator.and("user_id = ?",userId,!Validators.isEmpty(userId));
		sqlCreator.and("to_type = ?",String.valueOf(toType),true);
		sqlCreator.and("to_id = ?", toId,true);
		sqlCreator.and("is_readed = ?", String.valueOf(isReaded), true);
		sqlCreator.and("need_back = ?", String.valueOf(needBack), true);
		sqlCreator.orderBy("receive_time");
		details = query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailMultiRowMapper());
		return details;
		
	}
	
	
	/**
	 * Returns the newest `ten` rows in chronological order. For example, ten = 10 with 25 matching
	 * rows gives rows 16 to 25 in ascending order. When earliestMsgTime is not null, it adds an
	 * inclusive lower bound.
	 */
	public List<MsgDetail> getTenMsgDetails(String userId, int toType,String toId,int ten,Date earliestMsgTime){
		List<MsgDetail> details = new ArrayList<MsgDetail>();
		SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL, false);
		
		sqlCreator.and("user_id = ?",userId,!Validators.isEmpty(userId));
		sqlCreator.and("to_type = ?",String.valueOf(toType),true);
		sqlCreator.and("to_id = ?", toId,true);
		sqlCreator.and("receive_time >= ?",DateUtils.date2String(earliestMsgTime),earliestMsgTime != null);
		sqlCreator.orderByDesc("receive_time");
		// The limit is appended as SQL text, not as a bound argument.
		sqlCreator.addExpression("limit 0,"+ten,"",true);
		details = query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailMultiRowMapper());
		// Reversing turns the descending page back into ascending receive_time order.
		Collections.reverse(details);
		return details;
		
	}
	
	/**
	 * Returns an empty list, not null, when userId or toId is empty.
	 */
	public List<MsgDetail> getSingleTypeDetails(String userId, int toType,String toId,int type){
	   List<MsgDetail> details = new ArrayList<MsgDetail>();
	   if(Validators.isEmpty(userId) || Validators.isEmpty(toId)){
	       return details;
	   }
      SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL, false);
      
      sqlCreator.and("user_id = ?",userId,!Validators.isEmpty(userId));
      sqlCreator.and("to_type = ?",String.valueOf(toType),true);
      sqlCreator.and("to_id = ?", toId,true);
      sqlCreator.and("msg_type = ?", String.valueOf(type), true);
      sqlCreator.orderByDesc("receive_time");
      details = query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailMultiRowMapper());
      Collections.reverse(details);
      return details;
  }
	
	/**
	 * Pages backwards through rows strictly before lastestMsgTime, and also at or after
	 * earliestMsgTime when that is set. Passing ten = 0 skips the limit, so the whole range comes
	 * back.
	 */
	public List<MsgDetail> getHistoryMsgDetails(String userId, int toType, String toId, Date lastestMsgTime, Date earliestMsgTime,int ten) {
		List<MsgDetail> details = new ArrayList<MsgDetail>();
		SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL, false);
		
		sqlCreator.and("user_id = ?",userId,!Validators.isEmpty(userId));
		sqlCreator.and("to_type = ?",String.valueOf(toType),true);
		sqlCreator.and("to_id = ?", toId,true);
		sqlCreator.and("receive_time < ?",DateUtils.date2String(lastestMsgTime),true);
		sqlCreator.and("receive_time >= ?",DateUtils.date2String(earliestMsgTime),earliestMsgTime != null);
		sqlCreator.orderByDesc("receive_time");
		if(ten!=0){
		sqlCreator.addExpression("limit 0,"+ten,"",true);
		}
		details = query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailMultiRowMapper());
		Collections.reverse(details);
		return details;
	}
	
	/**
	 * Unlike the other list methods, this overload returns null instead of an empty list when
	 * userId or toId is empty, so callers must null-check the result.
	 */
	public List<MsgDetail> getMsgDetails(String userId, int toType, String toId, Date lastestMsgTime, Date earliestMsgTime) {
		List<MsgDetail> details = null;
		if(Validators.isEmpty(userId) || Validators.isEmpty(toId)){
			return details;
		}
		details = new ArrayList<MsgDetail>();
		SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL, false);
		
		sqlCreator.and("user_id = ?",userId,!Validators.isEmpty(userId));
		sqlCreator.and("to_type = ?",String.valueOf(toType),true);
		sqlCreator.and("to_id = ?", toId,true);
		sqlCreator.and("receive_time < ?",DateUtils.date2String(lastestMsgTime),true);
		sqlCreator.and("receive_time >= ?",DateUtils.date2String(earliestMsgTime),earliestMsgTime != null);
		sqlCreator.orderByDesc("receive_time");
		details = query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailMultiRowMapper());
		Collections.reverse(details);
		return details;
	}
	
	/**
	 * Looks up one id and user_id pair; addDetails, addDetailForCancelMsg and addTempDetail use it
	 * to test whether a row exists.
	 */
	public MsgDetail getMsgDetail(String id, String userId){
		SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL, false);
		
		sqlCreator.and("id = ? ",id,true);
		sqlCreator.and("user_id = ?",userId,true);
		return  query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailSingleRowMapper());
	}

	/**
	 * Looks for the message that follows receiveTime in the conversation: rows strictly later,
	 * sorted ascending, read through the single-row mapper.
	 */
	public MsgDetail getMsgDetailLater(String userId, String toId,int toType, Date receiveTime) {
		MsgDetail details = null;
		if(Validators.isEmpty(userId) || Validators.isEmpty(toId)){
			return details;
		}
		SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL, false);
		
		sqlCreator.and("user_id = ?",userId,!Validators.isEmpty(userId));
		sqlCreator.and("to_type = ?",String.valueOf(toType),true);
		sqlCreator.and("to_id = ?", toId,true);
		sqlCreator.and("receive_time > ?",DateUtils.date2String(receiveTime),true);
		sqlCreator.orderBy("receive_time");
		details = query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailSingleRowMapper());
		return details;
	}

	public void removeAllMsgDetailByUserId(String userId){
		if(Validators.isEmpty(userId)){
			return;
		}
		SqlCreator sqlCreator = new SqlCreator(DELETE_MSG_DETAIL, false);
		
		sqlCreator.and("user_id = ? ",userId,true);
		update(sqlCreator.getSQL(),sqlCreator.getArgs());
	}

	/**
	 * Sorts by creation_time, newest first, unlike the conversation queries, which order by
	 * receive_time.
	 */
	public List<MsgDetail> getMsgDetailsByUserId(String userId) {
		List<MsgDetail> details = new ArrayList<MsgDetail>();
		SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL, false);
		
		sqlCreator.and("user_id = ? ",userId,true);
		sqlCreator.orderByDesc("creation_time");
		details = query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailMultiRowMapper());
		return details;
	}
	
	private class MsgDetailSingleRowMapper implements SingleRowMapper<MsgDetail> {

		@Override
		public MsgDetail mapRow(Cursor cursor) throws SQLException {
			// Delegates to the multi-row mapping with row number 0, so both mappers read the
			// columns identically.
			return new MsgDetailMultiRowMapper().mapRow(cursor, 0);
		}
	}

	/**
	 * Looks columns up by name on every row, so each query must return all of these columns, which
	 * SELECT * provides.
	 */
	private class MsgDetailMultiRowMapper implements MultiRowMapper<MsgDetail> {

		@Override
		public MsgDetail mapRow(Cursor cursor, int rowNum) throws SQLException {
			MsgDetail detail = new MsgDetail();
			detail.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			detail.setContent(cursor.getString(cursor.getColumnIndex("content")));
			detail.setContentExt(cursor.getString(cursor.getColumnIndex("content_ext")));
			detail.setContentExtOne(cursor.getString(cursor.getColumnIndex("content_ext_one")));
			detail.setContentExtTwo(cursor.getString(cursor.getColumnIndex("content_ext_two")));
			detail.setContentExtThree(cursor.getString(cursor.getColumnIndex("content_ext_three")));
			detail.setContentExtFour(cursor.getString(cursor.getColumnIndex("content_ext_four")));
			detail.setContentExtFive(cursor.getString(cursor.getColumnIndex("content_ext_five")));
			detail.setFromUserId(cursor.getString(cursor.getColumnIndex("from_user_id")));
			detail.setId(cursor.getString(cursor.getColumnIndex("id")));
			detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
			// is_out is stored as an integer; only the value 1 maps to true.
			detail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
			detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
			detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
			// For voice messages, the raw content is also stored as the content object.
			if(detail.getMsgType() == MsgType.VOICE.getValue()){
				detail.setContentObj(detail.getContent());
			}
			String temp = cursor.getString(cursor.getColumnIndex("receive_time"));
			Date date = DateUtils.string2Date(temp, "yyyy-MM-dd HH:mm:ss.SSS");
			// stored times without milliseconds fall back to the default format
			if(date == null){
				date = DateUtils.string2Date(temp);
			}
			detail.setReceiveTime(date);
			detail.setIsReaded(VoiceMsgType.get(cursor.getInt(cursor.getColumnIndex("is_readed"))));
			detail.setIsSent(cursor.getInt(cursor.getColumnIndex("is_sent")));
			detail.setNeedBack(cursor.getInt(cursor.getColumnIndex("need_back")));
			detail.setIsClick(cursor.getInt(cursor.getColumnIndex("is_click")));
			return detail;
		}
	}

}
