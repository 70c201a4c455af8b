/*
 * Caches group messages locally in the appstore_group_message table. Lists of GroupMessage are
 * inserted in one batch through their ContentValues. Reads return pages of PAGE_SIZE rows, newest
 * first, either for a whole group or for one owner within it. Deletes start from a bare DELETE in
 * SqlCreator and are narrowed by group, status, owner or id, while both status updates touch only
 * rows whose status is still 0. The owner-scoped query, update and delete match either the given
 * owner id or one fixed owner id written into the SQL.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.GroupMessage;
import com.selmelia.jalvilio.android.enums.MessageStatusEnum;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupMessageDaoAdapter extends BasicDao2 {
    /**
     * The column list leaves out owner_user_id, so rows read with this query carry no owner.
     */
    private static final String FIND_MESSAGE_BY_GROUPID = "SELECT id, user_id,top_words, top_pics, top_sounds, words, sounds, share_type, top_id, creation_time, realName, headIconUrl, time_length, status, doc_Id, doc_name, doc_type, top_shareType, title "
            + "FROM appstore_group_message where group_id = ? order by creation_time desc";

    /**
     * The parenthesised OR keeps the owner test from escaping the group_id condition.
     */
    private static final String FIND_MESSAGE_BY_OWNERUSERID = "SELECT * "
            + "FROM appstore_group_message WHERE group_id = ? AND (owner_user_id = ? OR owner_user_id = '00000000000000000000000000000000') ORDER BY creation_time DESC";

    /**
     * Only rows still at status 0 change, so rows already moved to another status keep it.
     */
    private static final String UPDATE_MESSAGEBY_OWNERUSERID = "UPDATE appstore_group_message SET status=? WHERE group_id=? AND (owner_user_id = ? OR owner_user_id = "
            + "'00000000000000000000000000000000') AND status=0";
    private static final String DELETE_MESSAGE = "DELETE FROM appstore_group_message";

    private static final String UPDATE_MESSAGE = "UPDATE appstore_group_message SET status=? WHERE group_id=? AND status=0";

    /**
     * Rows per page for both paged reads; each offset is pageNum times this value.
     */
    public static final int PAGE_SIZE = 10;

    public void addBatchMessage(final List<GroupMessage> shareList) {
        // An empty list, as judged by Validators.isEmpty, inserts nothing.
        if (!Validators.isEmpty(shareList)) {
            List<ContentValues> datasList = new ArrayList<ContentValues>();
            for (GroupMessage groupShare : shareList) {
                datasList.add(groupShare.toContentValues());
            }
            insertBatch("appstore_group_message", null, datasList);
        }
    }

    public void removeMessageByGroupId(final String groupId) {
        if (!Validators.isEmpty(groupId)) {
            SqlCreator sqlCreator = new SqlCreator(DELETE_MESSAGE, false);
            sqlCreator.and("group_id = ?", groupId, true);
            // Only rows whose status equals MessageStatusEnum.OK are deleted, and rows with any
            // other status survive. The value is turned into a string with + "" before binding.
            sqlCreator.and("status = ?", MessageStatusEnum.OK.getValue() + "", true);
            update(sqlCreator.getSQL(), sqlCreator.getArgs());
        }
    }

    public void removeMessageByOwnerUserId(final String groupId, final String ownerUserId) {
        if (!Validators.isEmpty(groupId)) {
            SqlCreator sqlCreator = new SqlCreator(DELETE_MESSAGE, false);
            sqlCreator.and("group_id = ?", groupId, true);
            sqlCreator.and("status = ?", MessageStatusEnum.OK.getValue() + "", true);
            // ownerUserId is bound without an empty check. The parentheses keep the OR inside this
            // one condition, so the group and status filters still apply to both owner choices.
            sqlCreator.and("(owner_user_id = ? OR owner_user_id='00000000000000000000000000000000')", ownerUserId, true);
            update(sqlCreator.getSQL(), sqlCreator.getArgs());
        }
    }

    public void removeMessage() {
        // No conditions are added to DELETE_MESSAGE, which has no WHERE clause, so every row of
        // the table is removed.
        SqlCreator sqlCreator = new SqlCreator(DELETE_MESSAGE, false);
        update(sqlCreator.getSQL(), sqlCreator.getArgs());
    }

    public void removeById(final String id) {
        if (!Validators.isEmpty(id)) {
            SqlCreator sqlCreator = new SqlCreator(DELETE_MESSAGE, false);
            // Removes the rows with this id whatever their group or status.
            sqlCreator.and("id = ?", id, true);
            update(sqlCreator.getSQL(), sqlCreator.getArgs());
        }
    }

    public void updateStatus(int status, final String groupId) {
        if (!Validators.isEmpty(groupId)) {
            // Affects only rows of the group whose status is 0, as fixed in UPDATE_MESSAGE.
            update(UPDATE_MESSAGE, new Object[] { status, groupId });
        }
    }

    public void updateStatusByOwerUserId(int status, final String groupId, final String ownerUserId) {
        if (!Validators.isEmpty(groupId)) {
            // Arguments follow the placeholder order: status, group_id, owner_user_id.
            update(UPDATE_MESSAGEBY_OWNERUSERID, new Object[] { status, groupId, ownerUserId });
        }
    }

    public List<GroupMessage> getMessageListByGroupId(String groupId, int pageNum) {
        if (Validators.isEmpty(groupId)) {
            return Collections.emptyList();
        }

        // pageNum is zero-based. Page 0 gives " limit 10 Offset 0", and page 2 gives " limit 10
        // Offset 20", that is rows 21 to 30 in newest-first order. The clause is appended after
        // the query's ORDER BY.
        String pageText = " limit " + String.valueOf(PAGE_SIZE) + " Offset " + String.valueOf(pageNum * PAGE_SIZE);

        return query(FIND_MESSAGE_BY_GROUPID + pageText, new String[] { groupId }, new MultiRowMapper<GroupMessage>() {
            @Override
            public GroupMessage mapRow(Cursor cursor, int rowNum) throws SQLException {
                GroupMessage groupShare = new GroupMessage();

                groupShare.setId(cursor.getString(cursor.getColumnIndex("id")));
                groupShare.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                groupShare.setTopWords(cursor.getString(cursor.getColumnIndex("top_words")));
                groupShare.setTopPics(cursor.getString(cursor.getColumnIndex("top_pics")));
                groupShare.setTopSounds(cursor.getString(cursor.getColumnIndex("top_sounds")));
                groupShare.setWords(cursor.getString(cursor.getColumnIndex("words")));
                groupShare.setSounds(cursor.getString(cursor.getColumnIndex("sounds")));
                groupShare.setShareType(cursor.getInt(cursor.getColumnIndex("share_type")));
                groupShare.setTopId(cursor.getString(cursor.getColumnIndex("top_id")));
                // creation_time is read here as a long, not as parsed text.
                groupShare.setCreationTime(cursor.getLong(cursor.getColumnIndex("creation_time")));
                groupShare.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
                groupShare.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("headIconUrl")));
                groupShare.setTimeLength(cursor.getInt(cursor.getColumnIndex("time_length")));
                groupShare.setDocId(cursor.getString(cursor.getColumnIndex("doc_Id")));
                groupShare.setDocName(cursor.getString(cursor.getColumnIndex("doc_name")));
                groupShare.setDocType(cursor.getInt(cursor.getColumnIndex("doc_type")));
                groupShare.setTopShareType(cursor.getInt(cursor.getColumnIndex("top_shareType")));
                groupShare.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                return groupShare;
            }
        });
    }

    public List<GroupMessage> getMessageListByOwerUserId(String groupId, String ownerUserId, int pageNum) {
        if (Validators.isEmpty(groupId)) {
            return Collections.emptyList();
        }

        // Paging works as in getMessageListByGroupId; the binding order groupId, then ownerUserId,
        // follows the two placeholders.
        String pageText = " limit " + String.valueOf(PAGE_SIZE) + " Offset " + String.valueOf(pageNum * PAGE_SIZE);

        return query(FIND_MESSAGE_BY_OWNERUSERID + pageText, new String[] { groupId, ownerUserId }, new MultiRowMapper<GroupMessage>() {
            @Override
            public GroupMessage mapRow(Cursor cursor, int rowNum) throws SQLException {
                GroupMessage groupShare = new GroupMessage();
                groupShare.setId(cursor.getString(cursor.getColumnIndex("id")));
                groupShare.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                groupShare.setTopWords(cursor.getString(cursor.getColumnIndex("top_words")));
                groupShare.setTopPics(cursor.getString(cursor.getColumnIndex("top_pics")));
                groupShare.setTopSounds(cursor.getString(cursor.getColumnIndex("top_sounds")));
                groupShare.setWords(cursor.getString(cursor.getColumnIndex("words")));
                groupShare.setSounds(cursor.getString(cursor.getColumnIndex("sounds")));
                groupShare.setShareType(cursor.getInt(cursor.getColumnIndex("share_type")));
                groupShare.setTopId(cursor.getString(cursor.getColumnIndex("top_id")));
                groupShare.setCreationTime(cursor.getLong(cursor.getColumnIndex("creation_time")));
                groupShare.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
                groupShare.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("headIconUrl")));
                groupShare.setTimeLength(cursor.getInt(cursor.getColumnIndex("time_length")));
                groupShare.setDocId(cursor.getString(cursor.getColumnIndex("doc_Id")));
                groupShare.setDocName(cursor.getString(cursor.getColumnIndex("doc_name")));
                groupShare.setDocType(cursor.getInt(cursor.getColumnIndex("doc_type")));
                groupShare.setTopShareType(cursor.getInt(cursor.getColumnIndex("top_shareType")));
                // Only this query selects owner_user_id (through SELECT *), so only these results
                // get an owner set.
                groupShare.setOwerUserId(cursor.getString(cursor.getColumnIndex("owner_user_id")));
                groupShare.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                return groupShare;
            }
        });
    }

}
