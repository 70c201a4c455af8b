/*
 * Manages the friend_request table: reading a user's requests, counting them, marking them read,
 * changing their state and deleting them. Methods that take a user id do nothing when it is empty,
 * returning an empty list or zero where a result is expected, so no query runs. Deletion and
 * counting build their WHERE clause with SqlCreator. They start from a statement without
 * conditions, add a user_id test, and add a second test only when the extra argument applies.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.NewFriend;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class NewFriendDao extends BasicDao2{

    private static final String INSERT_NEWFRIEND = "INSERT INTO friend_request(id,user_id, from_user_id,state, phone, verify_message, creation_time, is_read) VALUES(?,?,?,?,?,?,?,?)";

    private static final String DELETE_NEWPRIEND = "DELETE FROM friend_request";

    private static final String DELETE_NEWFRINED_BY_USERID_FRIUSERID_BATCH = "DELETE FROM friend_request WHERE user_id=? AND from_user_id=?";

    private static final String UPDATE_ISREAD_BY_USERID = "UPDATE friend_request SET is_read=1 WHERE user_id=?";

    private static final String UPDATE_ISREAD_BY_USERID_NEWFRIUSERID = "UPDATE friend_request SET is_read=1 WHERE user_id=? AND from_user_id=?";

    private static final String FIND_NEWFRIENDLIST_COUNT = "SELECT count(*) num FROM friend_request";

    private static final String UPDATE_STATE_BY_USERID_NEWFRIUSERID =  "UPDATE friend_request SET state=? WHERE user_id=? AND from_user_id=?";
    
    private static final String FIND_NEWFRIENDLIST_BY_USERID = "SELECT id,user_id, from_user_id,state, phone, verify_message, creation_time, is_read FROM friend_request WHERE user_id=? AND state not in (1,2)";

    public void deleteNewFrind(String userId, String fromfriUserId){
        if(!Validators.isEmpty(userId)){
            // The base DELETE has no WHERE clause. The third argument of and decides whether a
            // condition is added: user_id always is, and from_user_id only when fromfriUserId is
            // non-empty, so an empty sender deletes every request for the user.
            SqlCreator sqlCreator=new SqlCreator(DELETE_NEWPRIEND, false);
            sqlCreator.and("user_id = ?", userId, true);
            sqlCreator.and("from_user_id = ?", fromfriUserId, Validators.isEmpty(fromfriUserId)?false:true);
            update(sqlCreator.getSQL(), sqlCreator.getArgs());
        }
    }
    /**
     * 把查看的批量的状态改成已读
     * @param userId
     */
    public void updateAreadyRead(String userId){
        if(!Validators.isEmpty(userId)){
            // Marks every request addressed to this user as read, whatever its sender or state.
            update(UPDATE_ISREAD_BY_USERID, new Object[]{userId});
        }
    }
    
    public void updateOneReaded(String userId, String fromFriId){
        if(!Validators.isEmpty(userId)){
            // Only userId is checked; fromFriId is bound as given.
            update(UPDATE_ISREAD_BY_USERID_NEWFRIUSERID,  new Object[]{userId,fromFriId});
            
        }
    }
    
    public List<NewFriend> findNewFriendList(String userId){
        // An empty userId yields an immutable empty list. Otherwise the statement keeps only rows
        // whose state is neither 1 nor 2, and each row is mapped by column name.
        return (Validators.isEmpty(userId)?Collections.<NewFriend>emptyList():query(FIND_NEWFRIENDLIST_BY_USERID,new String[]{ userId }, new MultiRowMapper<NewFriend>() {
            
            @Override
            public NewFriend mapRow(Cursor rs, int rowNum) throws SQLException {
                NewFriend nf=new NewFriend();
                nf.setId(rs.getString(rs.getColumnIndex("id")));
                nf.setUserId(rs.getString(rs.getColumnIndex("user_id")));
                nf.setFromFriUserId(rs.getString(rs.getColumnIndex("from_user_id")));
                nf.setState(rs.getInt(rs.getColumnIndex("state")));
                nf.setPhone(rs.getString(rs.getColumnIndex("phone")));
                nf.setVerifyMessage(rs.getString(rs.getColumnIndex("verify_message")));
                nf.setIsRead(rs.getInt(rs.getColumnIndex("is_read")));
                return nf;
            }
        }));
    }

    
    /**
     * 获取好友请求数量，is_read小于0时不按已读状态过滤
     * @return
     */
    public int findUnreadCount(String userId,int is_read){
        if(!Validators.isEmpty(userId)){
            SqlCreator sqlCreator=new SqlCreator(FIND_NEWFRIENDLIST_COUNT, false);
            sqlCreator.and("user_id=?", userId, true);
            // A negative is_read leaves the read filter out, so the count covers every request for
            // the user. An is_read of 0, for example, binds the string "0" and counts only rows
            // with is_read=0.
            sqlCreator.and("is_read=?", is_read+"", is_read>-1?true:false);
            return query(sqlCreator.getSQL(),sqlCreator.getArgs(), new SingleRowMapper<Integer>(){

                @Override
                public Integer mapRow(Cursor rs) throws SQLException {
                    // The count comes from the column aliased num in the SELECT.
                    int num=rs.getInt(rs.getColumnIndex("num"));
                    rs.close();
                    return num;
                }
            });
        }
        // Reached only when userId is empty, so zero is returned without a query.
        return 0;
    }
    
    
    
    public void updateState(String userId,String fromFriUserId,int state){
        // Both ids must be non-empty or nothing is updated; state is bound first to match SET
        // before WHERE.
        if(!Validators.isEmpty(userId)&&!Validators.isEmpty(fromFriUserId)){
            update(UPDATE_STATE_BY_USERID_NEWFRIUSERID, new Object[]{state,userId,fromFriUserId});
        }
    
    }

}
