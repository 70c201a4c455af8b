/*
 * Keeps learning-circle messages in the local appstore_learning_message table using the helpers
 * inherited from BasicDao2. Messages are inserted in batches with a 19-column statement and read
 * back one page at a time for an owner, newest first, skipping rows whose status is DELETED.
 * Status also drives the other writes: the per-owner delete removes only OK rows, and the status
 * update changes only RECEIVED rows to a status the caller chooses. Deleting by id ignores both
 * owner and status.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.learning.LearningCircleMessage;
import com.selmelia.jalvilio.android.enums.MessageStatusEnum;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LearningMessageDao extends BasicDao2 {

    /**
     * Rows whose status equals the bound DELETED value are excluded; the caller appends its page
     * clause after the ORDER BY.
     */
    private static final String SQL_FIND_LEARNING_MESSAGE_USER_ID = "SELECT id,top_id,top_share_type,top_words,top_pics,top_sounds,top_doc_name,top_doc_type,web_title,user_id, real_name,head_icon_url,words,sounds,time_length,share_type,creation_time,status FROM appstore_learning_message WHERE owner_user_id=? AND status !=? order by creation_time desc";

    private static final String SQL_DELETE_LEARNING_MESSAGE_BY_USER_ID = "DELETE FROM appstore_learning_message WHERE owner_user_id=? AND status = ?";

    /**
     * The 19 placeholders are bound by position; batchAddLearningMessage passes values in this
     * order with owner_user_id last.
     */
    private static final String SQL_INSERT_LEARNING_MESSAGE = "INSERT INTO appstore_learning_message (id,top_id,top_share_type,top_words,top_pics,top_sounds,top_doc_name,top_doc_type,web_title,user_id, real_name,head_icon_url,words,sounds,time_length,share_type,creation_time,status,owner_user_id ) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String SQL_DELETE_LEARNING_MESSAGE_BY_ID = "DELETE FROM appstore_learning_message WHERE id=?";

    /**
     * The third placeholder restricts the update to rows currently in one status, so rows in any
     * other status keep theirs.
     */
    private static final String SQL_UPDATE_LEARNING_MESSAGE_STATUS_BY_USER_ID = "UPDATE appstore_learning_message SET status=? WHERE owner_user_id=? AND status = ?";

    /**
     * Columns are read by name; status is selected but not copied onto the message, and
     * owner_user_id is neither selected nor set.
     */
    private MultiRowMapper<LearningCircleMessage> multiRowMapper = new MultiRowMapper<LearningCircleMessage>() {
        @Override
        public LearningCircleMessage mapRow(Cursor cursor, int rowNum) throws SQLException {
            LearningCircleMessage message = new LearningCircleMessage();
            message.setId(cursor.getString(cursor.getColumnIndex("id")));
            message.setTopId(cursor.getString(cursor.getColumnIndex("top_id")));
            message.setTopShareType(cursor.getInt(cursor.getColumnIndex("top_share_type")));
            message.setTopWords(cursor.getString(cursor.getColumnIndex("top_words")));
            message.setTopPics(cursor.getString(cursor.getColumnIndex("top_pics")));
            message.setTopSounds(cursor.getString(cursor.getColumnIndex("top_sounds")));
            message.setTopDocName(cursor.getString(cursor.getColumnIndex("top_doc_name")));
            message.setTopDocType(cursor.getInt(cursor.getColumnIndex("top_doc_type")));
            // The web_title column fills the message's top web title field.
            message.setTopWebTitle(cursor.getString(cursor.getColumnIndex("web_title")));
            message.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            message.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
            message.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("head_icon_url")));
            message.setWords(cursor.getString(cursor.getColumnIndex("words")));
            message.setSounds(cursor.getString(cursor.getColumnIndex("sounds")));
            message.setTimeLength(cursor.getInt(cursor.getColumnIndex("time_length")));
            message.setShareType(cursor.getInt(cursor.getColumnIndex("share_type")));
            message.setCreationTime(cursor.getLong(cursor.getColumnIndex("creation_time")));
            return message;
        }
    };

    /**
     * offset 从0 开始
     */

    public List<LearningCircleMessage> findLearningMessageByUserId(String userId, int pageNum, int pageSize) {
        List<LearningCircleMessage> ret = null;

        // An empty user id yields an immutable empty list without touching the database.
        if (Validators.isEmpty(userId)) {
            ret = Collections.emptyList();
        } else {
            // pageNum counts pages and is multiplied into a row offset; for example, pageNum 2 and
            // pageSize 10 append " limit 10 Offset 20", returning rows 21 to 30 of the sorted
            // result. Both are ints, so only digits reach the SQL text.
            String limitSql = " limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(pageNum * pageSize);
            // The DELETED value is turned into a string because the parameters are passed as a
            // String array.
            ret = query(SQL_FIND_LEARNING_MESSAGE_USER_ID + limitSql, new String[] {userId, MessageStatusEnum.DELETED.getValue() + ""}, multiRowMapper);
        }
        return ret;

    }

    public void batchAddLearningMessage(List<LearningCircleMessage> messages) {
        if (!Validators.isEmpty(messages)) {
            List<Object[]> datasList = new ArrayList<Object[]>();
            for (LearningCircleMessage message : messages) {
                // Values follow the insert's column order exactly; a column added to the insert
                // must be added here at the same position.
                Object[] datas = {message.getId(), message.getTopId(), message.getTopShareType(), message.getTopWords(), message.getTopPics(), message.getTopSounds(), message.getTopDocName(), message.getTopDocType(), message.getTopWebTitle(),
                        message.getUserId(), message.getRealName(), message.getHeadIconUrl(), message.getWords(), message.getSounds(), message.getTimeLength(), message.getShareType(), message.getCreationTime(), message.getStatus(), message.getOwnerUserId()};
                datasList.add(datas);
            }
            updateBatch(SQL_INSERT_LEARNING_MESSAGE, datasList);
        }
    }

    public void removeLearningMessageByUserId(String userId) {
        // Only rows in MessageStatusEnum OK are removed; messages in other states remain.
        update(SQL_DELETE_LEARNING_MESSAGE_BY_USER_ID, new Object[] {userId, MessageStatusEnum.OK.getValue()});
    }

    public void removeLearningMessageById(String messageId) {
        // Matches on id alone, whatever the row's owner or status.
        update(SQL_DELETE_LEARNING_MESSAGE_BY_ID, new Object[] {messageId});
    }

    public void modifyLearningMessageStatusByUserId(int status, String userId) {
        if (!Validators.isEmpty(userId)) {
            // For example, calling with status S moves every RECEIVED message of this owner to S;
            // rows already moved are no longer RECEIVED, so a repeated call with the same owner
            // changes nothing new.
            update(SQL_UPDATE_LEARNING_MESSAGE_STATUS_BY_USER_ID, new Object[] {status, userId, MessageStatusEnum.RECEIVED.getValue()});
        }
    }
}
