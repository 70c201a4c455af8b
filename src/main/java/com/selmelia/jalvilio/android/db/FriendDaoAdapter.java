/*
 * Keeps the friend table, one row per pair of user_id and friend_user_id, with a per-user
 * FRIEND_HASH and an optional remark name. Reads go through SqlCreator-built queries; writes use
 * BasicDao2's insert, update and batch helpers. When a friendship or remark changes, the matching
 * show name is pushed to the class and school member adapters obtained from DBManager. The batch
 * removal also clears RemarkNameCache. updateFriendListByUserId syncs a whole friend list by
 * deleting missing ids and inserting new ones, while updateFriendHashByUserId recomputes the hash
 * from the stored ids.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.Friend;
import com.selmelia.jalvilio.android.util.SecurityUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameCache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class FriendDaoAdapter extends BasicDao2
{
    private static final String FIND_FRIEND = "SELECT USER_ID, FRIEND_USER_ID, FRIEND_HASH,REMARK_NAME FROM FRIEND";

    private static final String DELETE_FRIEND = "DELETE FROM FRIEND";

    private static final String DELETE_FRIEND_BATCH = "DELETE FROM FRIEND WHERE USER_ID = ? AND FRIEND_USER_ID = ?";

    /**
     * Matches every row of the user, so after it runs all of that user's friend rows carry the
     * same hash.
     */
    private static final String UPDATE_HASH = "UPDATE FRIEND SET FRIEND_HASH = ? WHERE USER_ID = ?";

    private static final String UPDATE_REMARK = "UPDATE FRIEND SET REMARK_NAME = ? WHERE USER_ID = ? AND FRIEND_USER_ID = ?";

    public Friend getFriendByUserIdAndFriendUserId(String userId, String friendUserId)
    {
        // Both ids must be non-null; otherwise null is returned without a query.
        Friend friend = null;
        if (userId != null && friendUserId != null)
        {
            SqlCreator sqlCreator = new SqlCreator(FIND_FRIEND, false);
            sqlCreator.and("user_id = ?", userId, true);
            sqlCreator.and("friend_user_id = ?", friendUserId, true);
            friend = query(sqlCreator.getSQL(), sqlCreator.getArgs(),
                    new SingleRowMapper<Friend>() {

                        @Override
                        public Friend mapRow(Cursor cursor)
                                throws SQLException
                        {
                            Friend friend = new Friend();
                            friend.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                            friend.setFriendUserId(cursor.getString(cursor.getColumnIndex("friend_user_id")));
                            friend.setFriendHash(cursor.getString(cursor.getColumnIndex("friend_hash")));
                            friend.setRemarkName(cursor.getString(cursor.getColumnIndex("remark_name")));
                            return friend;
                        }
                    });
        }
        return friend;
    }

    public boolean isFriendByUserIdAndFriendUserId(String userId, String friendUserId)
    {
        // True exactly when getFriendByUserIdAndFriendUserId finds a row for the pair; a null id
        // gives false.
        boolean flag = false;
        if (userId != null && friendUserId != null)
        {
            Friend friend = getFriendByUserIdAndFriendUserId(userId, friendUserId);
            flag = (friend != null);
        }
        return flag;
    }

    public List<Friend> getFriendListByUserId(String userId)
    {
        List<Friend> list;
        // A null id gives Collections.emptyList(), which cannot be modified.
        if (userId == null)
        {
            list = Collections.emptyList();
        }
        else
        {
            List<Friend> friendList = new ArrayList<Friend>();

            SqlCreator sqlCreator = new SqlCreator(FIND_FRIEND, false);
            sqlCreator.and("user_id = ?", userId, true);

            list = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<Friend>() {

                @Override
                public Friend mapRow(Cursor cursor, int rowIndex)
                        throws SQLException
                {
                    Friend friend = new Friend();
                    friend.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    friend.setFriendUserId(cursor.getString(cursor.getColumnIndex("friend_user_id")));
                    friend.setFriendHash(cursor.getString(cursor.getColumnIndex("friend_hash")));
                    friend.setRemarkName(cursor.getString(cursor.getColumnIndex("remark_name")));
                    return friend;
                }
            });
        }
        return list;
    }

    // 只获取friendUserId
    public List<String> getFriendUserIdListByUserId(String userId)
    {
        // Feeds updateFriendListByUserId and updateFriendHashByUserId; a null id returns the
        // immutable Collections.emptyList().
        List<String> list;
        if (userId == null)
        {
            list = Collections.emptyList();
        }
        else
        {
            List<Friend> friendList = new ArrayList<Friend>();

            SqlCreator sqlCreator = new SqlCreator(FIND_FRIEND, false);
            sqlCreator.and("user_id = ?", userId, true);

            list = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<String>() {

                @Override
                public String mapRow(Cursor cursor, int rowIndex)
                        throws SQLException
                {
                    return cursor.getString(cursor.getColumnIndex("friend_user_id"));
                }
            });
        }
        return list;
    }

    public void addFriend(Friend friend)
    {
        if (friend != null)
        {
            // Inserts the row first and then rehashes the user's whole friend set, so the new row
            // and all older rows end with the same new hash.
            insert("friend", null, friend.toContentValues());
            updateFriendHashByUserId(friend.getUserId());
        }
    }

    /**
     * Makes the stored friends of userId match friendUserIdList. Example: stored a,b and incoming
     * b,c delete a and insert c with the given hash, while b keeps its old hash. The caller's list
     * is changed in place and ends holding only the inserted ids. Returns false only when userId
     * or the list is null.
     */
    public boolean updateFriendListByUserId(String userId, List<String> friendUserIdList, String hash)
    {
        boolean flag = false;
        if (userId != null && friendUserIdList != null)
        {
            List<String> idsAlreadyIn = getFriendUserIdListByUserId(userId);
            // Snapshot taken before removeAll changes idsAlreadyIn, so the later step can still
            // subtract every id that was stored.
            List<String> idsAlreadyIn2 = new ArrayList<String>(idsAlreadyIn);
            if (!Validators.isEmpty(idsAlreadyIn))
            {
                idsAlreadyIn.removeAll(friendUserIdList);
                // 需要删除的
                removeFriend(userId, idsAlreadyIn);
            }

            // 需要新增的
            friendUserIdList.removeAll(idsAlreadyIn2);

            List<ContentValues> datasList = new ArrayList<ContentValues>();

            // Each new row gets the hash passed in, not one recomputed by
            // updateFriendHashByUserId.
            for (String friendUserId : friendUserIdList)
            {
                Friend friend = new Friend(userId, friendUserId, hash);
                datasList.add(friend.toContentValues());
            }
            insertBatch("friend", null, datasList);
            flag = true;
        }
        return flag;
    }

    public void updateFriendHashByUserId(String userId)
    {
        if (!Validators.isEmpty(userId))
        {
            // TreeSet removes duplicates and fixes the order, so ids c,a give the string ac
            // whatever order the rows came back in; ids are joined with no separator before
            // SecurityUtils.encodeByMD5.
            TreeSet<String> treeSet = new TreeSet<String>(getFriendUserIdListByUserId(userId));
            StringBuilder sb = new StringBuilder();
            for (String friendUserId : treeSet)
            {
                sb.append(friendUserId);
            }
            String newHash = SecurityUtils.encodeByMD5(sb.toString());
            update(UPDATE_HASH, new String[] {newHash, userId});
        }
    }

    public void updateFriendRemark(String userId, String friendId, String remarkName)
    {

        // Both ids must be non-empty; the remark is written to the friend row and then copied as
        // the show name into the class and school member records.
        if (!Validators.isEmpty(userId) && !Validators.isEmpty(friendId))
        {
            update(UPDATE_REMARK, new String[] {remarkName, userId, friendId});

            DBManager.getContactClassMemberDaoAdapter().updateOneUserShowName(userId, friendId,
                    remarkName);
            DBManager.getContactSchoolMemberDaoAdapter().updateOneUserShowName(userId, friendId,
                    remarkName);
        }
    }

    public void batchUpdateFriendRemark(List<Friend> friends)
    {
        // Each friend costs a lookup plus a write, so n friends run n selects before their updates
        // or inserts.
        if (!Validators.isEmpty(friends))
        {
            for (Friend friend : friends)
            {
                // 先判断数据库里面是否存在这条数据，有则进行更新操作，无则则插入
                Friend oldData = getFriendByUserIdAndFriendUserId(friend.getUserId(),
                        friend.getFriendUserId());
                if (oldData != null)
                {
                    updateFriendRemark(friend.getUserId(), friend.getFriendUserId(),
                            friend.getRemarkName());
                }
                else
                {
                    // New rows start with an empty hash; nothing in this method recomputes it.
                    friend.setFriendHash("");
                    insert("friend", null, friend.toContentValues());

                    DBManager.getContactClassMemberDaoAdapter().updateOneUserShowName(
                            friend.getUserId(), friend.getFriendUserId(), friend.getRemarkName());
                    DBManager.getContactSchoolMemberDaoAdapter().updateOneUserShowName(
                            friend.getUserId(), friend.getFriendUserId(), friend.getRemarkName());
                }
            }
        }
    }

    public void removeFriend(String userId, String friendId)
    {
        // No checks on the ids; the delete runs through update(), then show names are reset to an
        // empty string, and unlike the batch overload this method does not itself clear
        // RemarkNameCache.
        SqlCreator sqlCreator = new SqlCreator(DELETE_FRIEND, false);
        sqlCreator.and("user_id = ?", userId, true);
        sqlCreator.and("friend_user_id = ?", friendId, true);
        update(sqlCreator.getSQL(), sqlCreator.getArgs());

        DBManager.getContactClassMemberDaoAdapter().updateOneUserShowName(userId, friendId, "");
        DBManager.getContactSchoolMemberDaoAdapter().updateOneUserShowName(userId, friendId, "");
    }

    private void removeFriend(String userId, List<String> friendIds)
    {
        // Deletes every pair in one batch, resets show names through batchupdateUsersShowName and
        // clears the cached remark map; an empty userId or list does nothing.
        if (!Validators.isEmpty(userId) && !Validators.isEmpty(friendIds))
        {
            List<Object[]> datasList = new ArrayList<Object[]>();
            for (String friendId : friendIds)
            {
                Object[] datas = new Object[] {userId, friendId};
                datasList.add(datas);
            }
            updateBatch(DELETE_FRIEND_BATCH, datasList);
            DBManager.getContactClassMemberDaoAdapter().batchupdateUsersShowName(userId, friendIds);
            DBManager.getContactSchoolMemberDaoAdapter()
                    .batchupdateUsersShowName(userId, friendIds);
            RemarkNameCache.setFriendRemarkMapNull();
        }
    }

    public Map<String, String> getAllFriendRemarkName(String userId)
    {
        Map<String, String> map;
        // Returns friend_user_id to remark_name only for friends whose remark is non-empty; an
        // empty userId gives Collections.emptyMap().
        if (Validators.isEmpty(userId))
        {
            map = Collections.emptyMap();
        }
        else
        {
            SqlCreator creator = new SqlCreator(FIND_FRIEND, false);
            creator.and("user_id = ?", userId, true);
            List<Friend> friends = query(creator.getSQL(), creator.getArgs(),
                    new MultiRowMapper<Friend>() {
                        @Override
                        public Friend mapRow(Cursor cursor, int rowIndex)
                                throws SQLException
                        {
                            // Only the two columns used to build the map are read.
                            Friend friend = new Friend();
                            friend.setFriendUserId(cursor.getString(cursor.getColumnIndex("friend_user_id")));
                            friend.setRemarkName(cursor.getString(cursor.getColumnIndex("remark_name")));
                            return friend;
                        }
                    });
            map = new HashMap<String, String>();
            for (Friend friend : friends)
            {
                if (!Validators.isEmpty(friend.getRemarkName()))
                {
                    map.put(friend.getFriendUserId(), friend.getRemarkName());
                }
            }
        }
        return map;
    }
}
