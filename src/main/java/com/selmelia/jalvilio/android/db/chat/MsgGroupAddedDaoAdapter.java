/*
 * Stores and reads rows of appstore_group_isadded, keyed by owner user id and group id, through
 * the BasicDao2 insert, delete, update and query helpers. addOrModify replaces a row by deleting
 * any match that getSingle finds and then inserting afresh. isInTel reports presence through the
 * same lookup. Every read maps cursor rows through MultiGroupAdded, which SingleGroupAdded reuses
 * for one-row queries, so both paths fill the same four fields.
 */
package com.selmelia.jalvilio.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.chat.MsgGroupAdded;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgGroupAddedDaoAdapter extends BasicDao2{
    private static final String FIND_MSG_GROUP_ADDED = "SELECT * FROM appstore_group_isadded";
    
    /**
     * Returns false only for a null argument and true in every other case.
     */
    public boolean addOrModify(MsgGroupAdded msgGroupAdded) {
        boolean result = false;
        if(msgGroupAdded == null) {
            return result;
        }
        // getSingle returns null without querying when either id is empty, so in that case nothing
        // is deleted and the insert still runs.
        MsgGroupAdded originAdded = getSingle(msgGroupAdded.getUserId(), msgGroupAdded.getGroupId());
        if(originAdded != null) {
            // Deleting before inserting keeps a single row per owner and group pair; the stored
            // row is replaced whole rather than merged.
            deleteSingle(msgGroupAdded.getUserId(), msgGroupAdded.getGroupId());
        }
        insert("appstore_group_isadded", null, msgGroupAdded.toContentValues());
        return true;
    }
    
    /**
     * Unlike addOrModify, no existing rows are looked up or removed, so pairs already stored can
     * end up with a second row. Nothing happens when Validators.isEmpty reports the list empty.
     */
    public void addMsgGroupAddedList(List<MsgGroupAdded> msgGroupAddedList) {
        if(!Validators.isEmpty(msgGroupAddedList)) {
            List<ContentValues> datasList = new ArrayList<ContentValues>();
            for(MsgGroupAdded msgGroupAdded : msgGroupAddedList) {
                datasList.add(msgGroupAdded.toContentValues());
            }
            
            insertBatch("appstore_group_isadded", null, datasList);
        }
    }
    
    public void deleteSingle(String userId, String groupId) {
        // No empty check here; both ids are bound as arguments in the same order as the
        // placeholders.
        delete("appstore_group_isadded", "ownerUserId=? and groupId=?", new String[]{userId,groupId});
    }
    
    public void deleteMultiForUser(String userId) {
        // Removes every row owned by the user, across all groups.
        delete("appstore_group_isadded", "ownerUserId=?",new String[]{userId});
    }
    
    public MsgGroupAdded getSingle(String userId, String groupId) {
        MsgGroupAdded result = null;
        // An empty id on either side returns null with no query run.
        if(Validators.isEmpty(userId)||Validators.isEmpty(groupId)) {
            return result;
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_MSG_GROUP_ADDED, false);
        sqlCreator.and("ownerUserId = ?", userId, true);
        sqlCreator.and("groupId = ?", groupId, true);
        result = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleGroupAdded());
        return result;
    }
    
    public boolean isInTel(String userId,String groupId){
    	MsgGroupAdded result = getSingle(userId, groupId);
    	return result != null;
    }
    
    public List<MsgGroupAdded> getMsgGroupAddedList(String userId) {
        // Collections.emptyList is immutable, so callers must not add to the result for an empty
        // user id.
        List<MsgGroupAdded> result = Collections.emptyList();
        if(Validators.isEmpty(userId)) {
            return result;
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_MSG_GROUP_ADDED, false);
        sqlCreator.and("ownerUserId = ?", userId, true);
        // Newest addedTime first, although the mapper does not copy addedTime into the entity.
        sqlCreator.orderByDesc("addedTime");
        result = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiGroupAdded());
        return result;
    }
    
    /**
     * Copies only ownerUserId, groupId, groupName and avatarUrl; the row number is not used.
     */
    private class MultiGroupAdded implements MultiRowMapper<MsgGroupAdded> {
        public MsgGroupAdded mapRow(Cursor cursor, int num) throws SQLException {
            MsgGroupAdded msgGroupAdded = new MsgGroupAdded();
            msgGroupAdded.setUserId(cursor.getString(cursor.getColumnIndex("ownerUserId")));
            msgGroupAdded.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
            msgGroupAdded.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
            msgGroupAdded.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarUrl")));
            return msgGroupAdded;
        }
    }
    
    private class SingleGroupAdded implements SingleRowMapper<MsgGroupAdded> {
        @Override
        public MsgGroupAdded mapRow(Cursor cursor) throws SQLException {
            // Row number 0 is passed only to satisfy the signature, since the multi-row mapper
            // ignores it.
            MultiGroupAdded multiGroupAdded = new MultiGroupAdded();
            return multiGroupAdded.mapRow(cursor, 0);
        }
    }

	public void updateMsgGroupAdded(ContentValues contentValues,String groupId, String ownerId) {
		if (Validators.isEmpty(ownerId) || Validators.isEmpty(groupId)) {
			return;
		}
		// The argument order groupId then ownerId matches the placeholder order in the where
		// clause. The call is skipped when either id is empty.
		update("appstore_group_isadded", contentValues, "groupId=? AND ownerUserId=?", new String[]{groupId, ownerId});
		
	}
}
