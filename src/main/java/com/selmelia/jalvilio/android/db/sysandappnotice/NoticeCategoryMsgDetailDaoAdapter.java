/*
 * Stores the message details of notice categories in NOTICE_CATEGORY_MSG_DETAIL, one row per id
 * plus user id, each tied to a category through NOTICE_CATEGORY_ID. Details are added only when no
 * row with the same id and user exists, and are listed or deleted by user and category together.
 * NoticeCategoryMsgDetailMulti turns a row into an object, and the single-row mapper reuses it so
 * both lookups fill the same fields.
 */
package com.selmelia.jalvilio.android.db.sysandappnotice;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.sysandappnotice.NoticeCategoryMsgDetail;

import java.sql.SQLException;
import java.util.List;

public class NoticeCategoryMsgDetailDaoAdapter extends BasicDao2
{
    /**
     * Base query without conditions; callers narrow it through SqlCreator, and its columns are the
     * ones the row mapper reads by name.
     */
    private static final String FIND_NOTICE_CATEGORY_MSGDETAIL = "SELECT ID,USER_ID,NOTICE_CATEGORY_ID,CONTENT_JSON,CREATION_TIME,REMARK FROM NOTICE_CATEGORY_MSG_DETAIL";
    private static final String DELETE_NOTICE_CATEGORY_MSGDETAIL = "DELETE FROM NOTICE_CATEGORY_MSG_DETAIL";

    /**
     * 添加NoticeCategoryMsgDetail
     * 
     * @param noticeCategorieMsgDetails
     */
    public void addNoticeCategoryMsgDetail(NoticeCategoryMsgDetail... noticeCategorieMsgDetails)
    {
        // 跳过空白
        if (Validators.isEmpty(noticeCategorieMsgDetails))
        {
            return;
        }

        // 如果不存在则添加
        for (NoticeCategoryMsgDetail detail : noticeCategorieMsgDetails)
        {
            // Looked up by id and user id before inserting, so a detail that is already stored is
            // kept unchanged rather than replaced or duplicated.
            NoticeCategoryMsgDetail temp = getNoticeCategoryMsgDetail(detail.getId(), detail.getUserId());
            if (temp == null)
            {
                insert("notice_category_msg_detail", null, detail.toContentValues());
            }
        }
    }

    /**
     * 获取NoticeCategoryMsgDetail
     * 
     * @param id
     * @param userId
     * @return
     */
    public NoticeCategoryMsgDetail getNoticeCategoryMsgDetail(String id, String userId)
    {
        SqlCreator sqlCreator = new SqlCreator(FIND_NOTICE_CATEGORY_MSGDETAIL, false);
        sqlCreator.and("ID = ? ", id, true);
        sqlCreator.and("USER_ID = ?", userId, true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new NoticeCategoryMsgDetailSingle());
    }

    /**
     * 获取NoticeCategoryMsgDetail列表
     * 
     * @param userId
     * @param noticeCategoryId
     * @return
     */
    public List<NoticeCategoryMsgDetail> getNoticeCategoryMsgDetails(String userId, String noticeCategoryId)
    {
        SqlCreator sqlCreator = new SqlCreator(FIND_NOTICE_CATEGORY_MSGDETAIL, false);
        // Both user and category must match, and no ORDER BY is added, so the list comes back in
        // whatever order the database returns.
        sqlCreator.and("USER_ID = ? ", userId, true);
        sqlCreator.and("NOTICE_CATEGORY_ID = ?", noticeCategoryId, true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new NoticeCategoryMsgDetailMulti());
    }

    public void deleteByNoticeCategory(String userId, String noticeCategoryId)
    {
        // 跳过空白
        if (Validators.isEmpty(userId) || Validators.isEmpty(noticeCategoryId))
        {
            // An empty user id or category id ends here without touching the table.
            return;
        }
        // Both conditions are added, so only the details of one category for one user are removed.
        SqlCreator sqlCreator = new SqlCreator(DELETE_NOTICE_CATEGORY_MSGDETAIL, false);
        sqlCreator.and("USER_ID = ?", userId, true);
        sqlCreator.and("NOTICE_CATEGORY_ID = ?", noticeCategoryId, true);
        update(sqlCreator.getSQL(), sqlCreator.getArgs());

    }

    private class NoticeCategoryMsgDetailMulti implements MultiRowMapper<NoticeCategoryMsgDetail>
    {
        public NoticeCategoryMsgDetail mapRow(Cursor cursor, int rowNum) throws SQLException
        {
            NoticeCategoryMsgDetail detail = new NoticeCategoryMsgDetail();
            detail.setContentJson(cursor.getString(cursor.getColumnIndex("content_json")));
            // creation_time is held as text and parsed with this millisecond pattern, the same one
            // the category mapper uses.
            detail.setCreationTime(DateUtils.string2Date(cursor.getString(cursor.getColumnIndex("creation_time")),
                    "yyyy-MM-dd HH:mm:ss.SSS"));
            detail.setId(cursor.getString(cursor.getColumnIndex("id")));
            detail.setNoticeCategoryId(cursor.getString(cursor.getColumnIndex("notice_category_id")));
            detail.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            detail.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            return detail;
        }
    }

    private class NoticeCategoryMsgDetailSingle implements SingleRowMapper<NoticeCategoryMsgDetail>
    {
        public NoticeCategoryMsgDetail mapRow(Cursor cursor) throws SQLException
        {
            // Reuses the list mapper at index 0, so single lookups and lists map columns
            // identically.
            return (new NoticeCategoryMsgDetailMulti()).mapRow(cursor, 0);
        }
    }
}
