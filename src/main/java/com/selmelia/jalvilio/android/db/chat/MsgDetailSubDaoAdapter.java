/*
 * Stores per-conversation marker rows in msg_detail_sub, keyed by user, target type, target id and
 * message id, each holding a mark_time and an integer msg_unget. addDetailSubs inserts only those
 * subs whose key lookup finds nothing. getLatestMsgDetailSub and getLatestMarkTime search back
 * from a given time for the newest earlier mark. The two remove methods delete either by
 * conversation or by user. The inner mappers convert cursor rows into MsgDetailSub objects.
 */
package com.selmelia.jalvilio.android.db.chat;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.chat.MsgDetailSub;
import com.selmelia.jalvilio.android.util.DateUtils;

import java.sql.SQLException;
import java.util.Date;

public class MsgDetailSubDaoAdapter extends BasicDao2{
	
	private static final String FIND_MSG_DETAIL_SUB = "SELECT * FROM msg_detail_sub";
	private static final String DELETE_MSG_DETAIL_SUB = "DELETE FROM msg_detail_sub";

	/**
	 * Follows the same rule as MsgDetailDaoAdapter.addDetails: it returns true only when every sub
	 * already existed. Because getMsgDetailSub returns null for an empty userId, toId or msgId,
	 * such subs are never matched and are always inserted.
	 */
	public boolean addDetailSubs(MsgDetailSub... ds){
		boolean result = true;
		if(ds == null){
			return true;
		}
		for(MsgDetailSub d: ds){
			boolean b = false;
			MsgDetailSub temp = getMsgDetailSub(d.getUserId(), d.getToType(), d.getToId(), d.getMsgId());
			if(temp != null){
				b = true;
			}else{
				b = false; result = false;
			}
			if(!b){
				insert("msg_detail_sub", null, d.toContentValues());
			}
		}
		
		return result;
	}
	
	public MsgDetailSub getMsgDetailSub(String userId, int toType,String toId,String msgId){

		MsgDetailSub details = null;
		if(Validators.isEmpty(userId) || Validators.isEmpty(toId) || Validators.isEmpty(msgId)){
			return details;
		}
		
		SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL_SUB, false);
		
		sqlCreator.and("user_id = ?",userId, true);
		sqlCreator.and("to_type = ?",toType+"", true);
		sqlCreator.and("to_id = ?",toId, true);
		sqlCreator.and("msg_id = ?",msgId, true);
		details = query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailSubSingleRowMapper());
		return details;
	}

	/**
	 * Returns the mark with the largest mark_time strictly before markTime. A null markTime drops
	 * that bound, so the newest mark of the conversation is returned.
	 */
	public MsgDetailSub getLatestMsgDetailSub(String userId, int toType, String toId, Date markTime){
		MsgDetailSub details = null;
		if(Validators.isEmpty(userId) || Validators.isEmpty(toId)){
			return details;
		}
		SqlCreator sqlCreator = new SqlCreator(FIND_MSG_DETAIL_SUB, false);
		
		sqlCreator.and("user_id = ?",userId, true);
		sqlCreator.and("to_type = ?",toType+"", true);
		sqlCreator.and("to_id = ?",toId, true);
		sqlCreator.and("mark_time < ?",DateUtils.date2String(markTime), markTime != null);
		sqlCreator.orderByDesc("mark_time");
		details = query(sqlCreator.getSQL(),sqlCreator.getArgs(), new MsgDetailSubSingleRowMapper());
		return details;
	}

	/**
	 * Returns null when no earlier mark exists or when userId or toId is empty.
	 */
	public Date getLatestMarkTime(String userId, int toType,String toId, Date markTime){
		MsgDetailSub detailSub = getLatestMsgDetailSub(userId, toType, toId,markTime);
		return detailSub == null ? null : detailSub.getMarkTime();
	}

	public void removeMsgDetailSub(String userId, int toType,String toId,String msgId){
		if(Validators.isEmpty(userId) || Validators.isEmpty(toId)){
			return;
		}
		
		SqlCreator sqlCreator = new SqlCreator(DELETE_MSG_DETAIL_SUB, false);
		
		sqlCreator.and("to_id = ?", toId, true);
		sqlCreator.and("user_id = ?", userId, true);
		sqlCreator.and("to_type = ?",toType+"", true);
		// With an empty msgId, the msg_id clause is left out, so every mark of the conversation is
		// deleted.
		sqlCreator.and("msg_id = ?",msgId, !Validators.isEmpty(msgId));
		
		
		update(sqlCreator.getSQL(), sqlCreator.getArgs());
		
	}
	public void deleteMsgDetailSub(String userId){
		if(Validators.isEmpty(userId)){
			return;
		}
		
		SqlCreator sqlCreator = new SqlCreator(DELETE_MSG_DETAIL_SUB, false);
		
		sqlCreator.and("user_id = ?", userId, true);
		update(sqlCreator.getSQL(), sqlCreator.getArgs());

	}
	private class MsgDetailSubSingleRowMapper implements SingleRowMapper<MsgDetailSub> {

		@Override
		public MsgDetailSub mapRow(Cursor cursor) throws SQLException {
			return new MsgDetailSubMultiRowMapper().mapRow(cursor, 0);
		}
	}
	
	private class MsgDetailSubMultiRowMapper implements MultiRowMapper<MsgDetailSub> {

		@Override
		public MsgDetailSub mapRow(Cursor cursor, int rowNum) throws SQLException {
			MsgDetailSub detail = new MsgDetailSub();
			detail.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
			detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
			detail.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
			// Unlike receive_time in MsgDetailDaoAdapter, mark_time is parsed with the millisecond
			// pattern only, and there is no second parse with the default format.
			Date markTime = DateUtils.string2Date(cursor.getString(cursor.getColumnIndex("mark_time")),  "yyyy-MM-dd HH:mm:ss.SSS");
			detail.setMarkTime(markTime);
			detail.setMsgUnget(cursor.getInt(cursor.getColumnIndex("msg_unget")));
			return detail;
		}
	}

}
