/*
 * Persists group records in msg_group. Groups can be looked up one at a time or several at once
 * into a map keyed by id, and fixed UPDATE statements change a single column each.
 * addOrModifyGroup inserts new groups and updates existing ones. Its update branch also copies the
 * name and avatar onto appstore_group_isadded rows with the same groupId, the table
 * MsgGroupAddedDaoAdapter manages, which keeps the two tables in step. getGroup fills seven
 * fields, while getGroups fills only id, name, avatar_url and is_higher.
 */
package com.selmelia.jalvilio.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.chat.MsgGroup;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MsgGroupDaoAdapter extends BasicDao2{
    private static final String FIND_MSG_GROUP = "SELECT * FROM msg_group";
    private static final String UPDATE_MEMBER_HASH = "UPDATE msg_group SET member_hash = ? WHERE id = ?";
    private static final String UPDATE_GROUP_ADMIN = "UPDATE msg_group SET creator_id = ? WHERE id = ?";
    private static final String UPDATE_GROUP_AVATAR = "UPDATE msg_group SET avatar_url = ? WHERE id = ?";
    private static final String UPDATE_GROUP_NAME = "UPDATE msg_group SET name = ? WHERE id = ?";
    
    public MsgGroup getGroup(String groupId) {
        // groupId is not checked for emptiness. addOrModifyGroup treats a null result as "no such
        // group".
        SqlCreator sqlCreator = new SqlCreator(FIND_MSG_GROUP, false);
        sqlCreator.and("id = ?", groupId, true);
        MsgGroup msgGroup = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<MsgGroup>() {
            public MsgGroup mapRow(Cursor cursor) throws SQLException {
                MsgGroup msgGroup = new MsgGroup();
                msgGroup.setId(cursor.getString(cursor.getColumnIndex("id")));
                msgGroup.setName(cursor.getString(cursor.getColumnIndex("name")));
                msgGroup.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatar_url")));
                msgGroup.setMemberHash(cursor.getString(cursor.getColumnIndex("member_hash")));
                msgGroup.setCreatorId(cursor.getString(cursor.getColumnIndex("creator_id")));
                msgGroup.setIsHigher(cursor.getInt(cursor.getColumnIndex("is_higher")));
                msgGroup.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                return msgGroup;
            }
        });
        return msgGroup;
    }

    public Map<String, MsgGroup> getGroups(String... groupIds) {
        Map<String, MsgGroup> userMap = null;
        // A null or empty array returns an immutable empty map without querying.
        if(groupIds == null || groupIds.length == 0) {
            userMap = Collections.emptyMap();
            return userMap;
        }
        
        // one bound placeholder per id
        StringBuilder inSql = new StringBuilder("(");
        String[] args = new String[groupIds.length];
        for (int i = 0; i < groupIds.length; i++) {
            inSql.append("?").append(",");
            // String.valueOf on a null element yields the text "null", which is then bound as an
            // id.
            args[i] = String.valueOf(groupIds[i]);
        }
        
        // The array is non-empty at this point, so the loop left exactly one trailing comma to
        // remove. For ids {"a","b"} this turns "(?,?," into "(?,?" and then "(?,?)", with args
        // ["a","b"].
        inSql.deleteCharAt(inSql.length() - 1);
        inSql.append(")");
        
        // The leading space is needed because FIND_MSG_GROUP ends directly with the table name.
        String sql = " WHERE id IN " + inSql.toString();
        
        userMap = query(FIND_MSG_GROUP + sql, args, new GroupMapRow());
        
        return userMap;
    }

    /**
     * Fills only id, name, avatar_url and is_higher, so member_hash, creator_id and summary stay
     * unset in getGroups results.
     */
    private class GroupMapRow implements MapRowMapper<String, MsgGroup> {

        @Override
        public String mapRowKey(Cursor cursor, int rowNum) throws SQLException {
            return cursor.getString(cursor.getColumnIndex("id"));
        }

        @Override
        public MsgGroup mapRowValue(Cursor cursor, int rowNum) throws SQLException {
            MsgGroup msgGroup = new MsgGroup();
            msgGroup.setId(cursor.getString(cursor.getColumnIndex("id")));
            msgGroup.setName(cursor.getString(cursor.getColumnIndex("name")));
            msgGroup.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatar_url")));
            msgGroup.setIsHigher(cursor.getInt(cursor.getColumnIndex("is_higher")));
            
            return msgGroup;
        }
    }

    public void updateMemberHash(String groupId, String memberHash) {
        if (!Validators.isEmpty(groupId) && !Validators.isEmpty(memberHash)) {
            // Skipped when either value is empty. The argument order, value then id, matches "SET
            // ... = ? WHERE id = ?".
            update(UPDATE_MEMBER_HASH, new String[]{ memberHash,groupId });
        }
    }

    public void updateGroupAdmin(String newAdminId, String groupId) {
        if (!Validators.isEmpty(groupId) && !Validators.isEmpty(newAdminId)) {
            // The parameters are new admin id then group id, and the value is written to
            // creator_id.
            update(UPDATE_GROUP_ADMIN, new String[]{ newAdminId,groupId});
        } 
    }

    public void setUpdateGroupAvatar(String url, String groupId) {
        if (!Validators.isEmpty(groupId) && !Validators.isEmpty(url)) {
            update(UPDATE_GROUP_AVATAR, new String[]{ url,groupId});
        }
    }
    
    public void updateGroupName(String name, String groupId){
        if (!Validators.isEmpty(groupId) && !Validators.isEmpty(name)) {
            update(UPDATE_GROUP_NAME, new String[]{ name,groupId });
        }
    }
    
    public void addOrModifyGroup(MsgGroup msgGroup) {
        boolean isInsert = true;
        if(msgGroup == null) {
            return;
        }
        // Whether the group exists decides the branch: absent means a full insert, present means a
        // selective update.
        MsgGroup originGroup = getGroup(msgGroup.getId());
        if(originGroup != null) {
            isInsert = false;
        }
        if(isInsert){
            // New groups are inserted with whatever toContentValues yields, and no fields are
            // checked.
            insert("msg_group", null, msgGroup.toContentValues());
        }else {
            // An existing group is left untouched unless both name and member hash are non-empty,
            // so an avatar or summary change alone is dropped.
            if(StringUtils.isEmpty(msgGroup.getName()) || StringUtils.isEmpty(msgGroup.getMemberHash())) {
                return;
            }
            //update而已
            ContentValues contentValues = new ContentValues();
            // Holds the same values under appstore_group_isadded's column names, groupName and
            // avatarUrl.
            ContentValues contentValues2 = new ContentValues();
            if(!StringUtils.isEmpty(msgGroup.getName())) {
                contentValues.put("name", msgGroup.getName());
                contentValues2.put("groupName", msgGroup.getName());
            }
            // Only non-empty fields overwrite stored ones, so an empty avatar keeps the current
            // value.
            if(!StringUtils.isEmpty(msgGroup.getAvatarUrl())) {
                contentValues.put("avatar_url", msgGroup.getAvatarUrl());
                contentValues2.put("avatarUrl", msgGroup.getAvatarUrl());
            }
            if(!StringUtils.isEmpty(msgGroup.getMemberHash())) {
                contentValues.put("member_hash", msgGroup.getMemberHash());
            }
            if(!StringUtils.isEmpty(msgGroup.getCreatorId())) {
                contentValues.put("creator_id", msgGroup.getCreatorId());
            }
            // is_higher is written only when it is 0 or 1; any other value keeps the stored flag.
            if(msgGroup.getIsHigher() == 0 || msgGroup.getIsHigher() == 1) {
                contentValues.put("is_higher", msgGroup.getIsHigher());
            }
            if(!StringUtils.isEmpty(msgGroup.getSummary())){
            	contentValues.put("summary", msgGroup.getSummary());
            }
            update("msg_group", contentValues, "id=?", new String[]{
                    msgGroup.getId()
            });
            
            if(contentValues2.size() > 0) {
                // Updates every owner's row for this group, because the where clause matches on
                // groupId only.
                update("appstore_group_isadded", contentValues2, "groupId=?", new String[]{
                        msgGroup.getId()
                });
            }
        }
        
    }
    
    public String getMasterId(String groupId) {
        // Returns an empty string, not null, when groupId is empty.
        String result = "";
        if(Validators.isEmpty(groupId)) {
            return result;
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_MSG_GROUP, false);
        sqlCreator.and("id = ?", groupId, true);
        result = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<String>(){
            @Override
            public String mapRow(Cursor cursor) throws SQLException {
                // Reads only creator_id from the matching row.
                return cursor.getString(cursor.getColumnIndex("creator_id"));
            }
        });
        return result;
    }
}
