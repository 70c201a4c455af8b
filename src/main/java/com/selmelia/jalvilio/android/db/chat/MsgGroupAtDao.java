/*
 * Keeps "at me" records in msg_group_at_me, with is_read and is_click flags, for each user and
 * group. Lookups build a SELECT with SqlCreator that adds user_id and group_id conditions and, for
 * some methods, a flag filter. All row mapping goes through MsgGroupAtMultiRowMapper, which the
 * single-row mapper and the group-id-keyed map mapper wrap. Writes either use ContentValues update
 * and insert or run the fixed UPDATE and DELETE statements with positional arguments through
 * update(sql, args).
 */
package com.selmelia.jalvilio.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.chat.MsgGroupAt;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

public class MsgGroupAtDao extends BasicDao2 {

    private static final String FIND_AT_MESSAGE = "SELECT * FROM msg_group_at_me";
    private static final String UPDATE_IS_READ = "UPDATE msg_group_at_me SET is_read = ? WHERE user_id = ? AND group_id = ?";
    private static final String UPDATE_IS_CLICK = "UPDATE msg_group_at_me SET is_click = ? WHERE user_id = ? AND group_id = ?";
    private static final String DELETE_AT = "DELETE FROM msg_group_at_me";

    /**
     * The flag is bound as text, so isRead 0 binds "0". Returns null without querying when either
     * id is empty.
     */
    public MsgGroupAt findLatestAtMessage(String userId, String groupId, int isRead) {
        MsgGroupAt msgGroupAt = null;
        if (!Validators.isEmpty(userId) && !Validators.isEmpty(groupId)) {
            SqlCreator sqlCreator = new SqlCreator(FIND_AT_MESSAGE, false);
            sqlCreator.and("user_id = ?", userId, true);
            sqlCreator.and("group_id = ?", groupId, true);
            sqlCreator.and("is_read = ?", String.valueOf(isRead), true);
            msgGroupAt = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MsgGroupAtSingleRowMapper());
        }
        return msgGroupAt;
    }

    public Map<String, MsgGroupAt> findUserAllLatestAtMessage(String userId) {
        Map<String, MsgGroupAt> result = null;
        // An empty user id yields an immutable empty map rather than null.
        if (Validators.isEmpty(userId)) {
            result = Collections.emptyMap();
        } else {
            SqlCreator sqlCreator = new SqlCreator(FIND_AT_MESSAGE, false);
            sqlCreator.and("user_id = ?", userId, true);
            // The map is keyed by each row's group_id, through MsgGroupAtMapRowMapper.
            result = query(sqlCreator.getSQL(), sqlCreator.getArgs(),
                    new MsgGroupAtMapRowMapper());
        }

        return result;
    }

    /**
     * Same lookup as findLatestAtMessage, but it filters on is_click instead of is_read.
     */
    public MsgGroupAt getAtMessage(String userId, String groupId, int isClick) {
        MsgGroupAt msgGroupAt = null;
        if (!Validators.isEmpty(userId) && !Validators.isEmpty(groupId)) {
            SqlCreator sqlCreator = new SqlCreator(FIND_AT_MESSAGE, false);
            sqlCreator.and("user_id = ?", userId, true);
            sqlCreator.and("group_id = ?", groupId, true);
            sqlCreator.and("is_click = ?", String.valueOf(isClick), true);
            msgGroupAt = query(sqlCreator.getSQL(), sqlCreator.getArgs(),
                    new MsgGroupAtSingleRowMapper());
        }
        return msgGroupAt;
    }
    
    /**
     * Has no flag filter, so it finds a row for the pair whatever its flags are.
     * addOrUpdateAtMessages relies on this to decide between update and insert.
     */
    public MsgGroupAt findAtMessage(String userId, String groupId) {
        MsgGroupAt msgGroupAt = null;
        if (!Validators.isEmpty(userId) && !Validators.isEmpty(groupId)) {
            SqlCreator sqlCreator = new SqlCreator(FIND_AT_MESSAGE, false);
            sqlCreator.and("user_id = ?", userId, true);
            sqlCreator.and("group_id = ?", groupId, true);
            msgGroupAt = query(sqlCreator.getSQL(), sqlCreator.getArgs(),new MsgGroupAtSingleRowMapper());
        }
        return msgGroupAt;
    }

    public void addOrUpdateAtMessages(MsgGroupAt... msgGroupAts) {
        if (!Validators.isEmpty(msgGroupAts)) {
            for (MsgGroupAt msgGroupAt : msgGroupAts) {
            	// A null element in the array throws NullPointerException here, at getUserId.
            	MsgGroupAt oldMsgGroupAt = findAtMessage(msgGroupAt.getUserId(), msgGroupAt.getGroupId());
                // An existing row is overwritten in place (message id, content, time and both
                // flags), so this method keeps at most one row per user and group.
                if (oldMsgGroupAt != null) {
                	 ContentValues values = new ContentValues();
                     values.put("msg_id", msgGroupAt.getMsgId());
                     values.put("content", msgGroupAt.getContent());
                     values.put("receive_time", msgGroupAt.getReceiveTime());
                     values.put("is_read", msgGroupAt.getIsRead());
                     values.put("is_click", msgGroupAt.getIsClick());
                     // The where arguments come from the found row, and they equal the new
                     // entity's ids because the lookup used those ids.
                     update("msg_group_at_me", values, "user_id = ? AND group_id = ?",new String[] { oldMsgGroupAt.getUserId(), oldMsgGroupAt.getGroupId() });
                } else {
                    insert("msg_group_at_me", null, msgGroupAt.toContentValues());
                }
            }
        }

    }

    public void modifyIsRead(String userId, String groupId, int isRead) {
        if (!Validators.isEmpty(userId) && !Validators.isEmpty(groupId)) {
            // Arguments follow the placeholder order in UPDATE_IS_READ: flag, user id, group id.
            update(UPDATE_IS_READ, new Object[] { isRead, userId, groupId });
        }
    }

    public void modifyIsClick(String userId, String groupId, int isClick) {
        if (!Validators.isEmpty(userId) && !Validators.isEmpty(groupId)) {
            // Same ordering as modifyIsRead, applied to is_click.
            update(UPDATE_IS_CLICK, new Object[] { isClick, userId, groupId });
        }
    }

    public void deleteAt(String userId, String groupId) {
        // An empty user id skips the delete entirely.
        if (!Validators.isEmpty(userId)) {
            SqlCreator sqlCreator = new SqlCreator(DELETE_AT, false);
            sqlCreator.and("user_id = ?", userId, true);
            // user_id is always passed with a true flag, but this condition's flag is false when
            // groupId is empty.
            sqlCreator.and("group_id = ?", groupId, !Validators.isEmpty(groupId));
            // The DELETE statement runs through update(sql, args), as the raw-statement helper is
            // also used for the fixed UPDATEs.
            update(sqlCreator.getSQL(), sqlCreator.getArgs());
        }
    }

    private class MsgGroupAtSingleRowMapper implements SingleRowMapper<MsgGroupAt> {
        @Override
        public MsgGroupAt mapRow(Cursor cursor) throws SQLException {
            MsgGroupAtMultiRowMapper msgGroupAtMultiRowMapper = new MsgGroupAtMultiRowMapper();
            // Delegates with row 0 so that single-row lookups fill exactly the fields that map and
            // list reads fill.
            return msgGroupAtMultiRowMapper.mapRow(cursor, 0);
        }

    }

    private class MsgGroupAtMapRowMapper implements MapRowMapper<String, MsgGroupAt> {

        @Override
        public String mapRowKey(Cursor cursor, int rowNum) throws SQLException {
            // The key is group_id, so each entry of the map from findUserAllLatestAtMessage is a
            // group's record for the user.
            return cursor.getString(cursor.getColumnIndex("group_id"));
        }

        @Override
        public MsgGroupAt mapRowValue(Cursor cursor, int rowNum) throws SQLException {
            MsgGroupAtMultiRowMapper msgGroupAtMultiRowMapper = new MsgGroupAtMultiRowMapper();
            return msgGroupAtMultiRowMapper.mapRow(cursor, rowNum);
        }

    }

    /**
     * Reads all seven columns: receive_time as long, both flags as int and the rest as strings.
     */
    private class MsgGroupAtMultiRowMapper implements MultiRowMapper<MsgGroupAt> {

        @Override
        public MsgGroupAt mapRow(Cursor cursor, int rowNum) throws SQLException {
            MsgGroupAt msgGroupAt = new MsgGroupAt();
            msgGroupAt.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
            msgGroupAt.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            msgGroupAt.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            msgGroupAt.setContent(cursor.getString(cursor.getColumnIndex("content")));
            msgGroupAt.setReceiveTime(cursor.getLong(cursor.getColumnIndex("receive_time")));
            msgGroupAt.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
            msgGroupAt.setIsClick(cursor.getInt(cursor.getColumnIndex("is_click")));

            return msgGroupAt;
        }

    }

}
