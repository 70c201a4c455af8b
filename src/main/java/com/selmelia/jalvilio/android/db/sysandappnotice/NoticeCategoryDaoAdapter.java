/*
 * Stores and reads each user's notice categories in NOTICE_CATEGORY, one row per id plus user id.
 * Reads narrow one shared SELECT with SqlCreator and map rows through NoticeCategoryMulti, which
 * NoticeCategorySingle reuses for one-row lookups. Writes are insert-if-absent, a sync that
 * inserts, renames and deletes rows to match an incoming list, and counter updates on msg_count,
 * msg_unread and the last message. Every targeted update and delete matches on both id and
 * user_id, so rows of other users with the same id are left alone.
 */
package com.selmelia.jalvilio.android.db.sysandappnotice;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.sysandappnotice.NoticeCategory;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class NoticeCategoryDaoAdapter extends BasicDao2
{
    /**
     * Base query with no conditions, which callers narrow through SqlCreator; it must keep every
     * column the row mapper reads by name.
     */
    private static final String FIND_NOTICE_CATEGORY   = "SELECT ID,USER_ID,NAME,SUPER_TYPE,MSG_COUNT,MSG_UNREAD,MSG_UNREAD_NOTICE,LAST_MSG,LAST_MSG_TIME,ICON_URL,IS_SLIENT,VERSION FROM NOTICE_CATEGORY";
    private static final String DELETE_NOTICE_CATEGORY = "DELETE FROM NOTICE_CATEGORY";

    /**
     * Totals msg_unread over one user's categories of one super type; the alias SUMCOUNT is the
     * name getSumNoticeCategoryUnread reads.
     */
    private static final String COUNT_NOTICE_CATEGORY_UNREAD = "SELECT SUM(MSG_UNREAD) SUMCOUNT FROM NOTICE_CATEGORY WHERE USER_ID = ? AND SUPER_TYPE = ?";

    /**
     * 
     * 添加NoticeCategory
     * 
     * @param noticeCategories
     */
    public void addNoticeCategory(NoticeCategory... noticeCategories)
    {
        // 跳过空白
        if (Validators.isEmpty(noticeCategories))
        {
            return;
        }

        // 如果不存在则添加
        for (NoticeCategory category : noticeCategories)
        {
            // Existence is checked by id plus user id, so a stored category is skipped rather than
            // overwritten, and its counts and last message stay as they are.
            NoticeCategory temp = getNoticeCategory(category.getId(), category.getUserId());
            if (temp == null)
            {
                insert("notice_category", null, category.toContentValues());
            }
        }
    }

    /**
     * 
     * 删除NoticeCategory
     * 
     * @param id
     * @param userId
     */
    public void deleteNoticeCategory(String id, String userId)
    {
        // 跳过空白
        if (Validators.isEmpty(id) || Validators.isEmpty(userId))
        {
            return;
        }
        SqlCreator sqlCreator = new SqlCreator(DELETE_NOTICE_CATEGORY, false);
        sqlCreator.and("id = ?", id, true);
        sqlCreator.and("user_id = ?", userId, true);
        update(sqlCreator.getSQL(), sqlCreator.getArgs());
    }

    /**
     * 
     * 获取最新通知
     * 
     * @param userId
     * @param superType
     * @return
     */
    public NoticeCategory getLastestNoticeCategory(String userId, int superType)
    {
        SqlCreator sqlCreator = new SqlCreator(FIND_NOTICE_CATEGORY, false);
        sqlCreator.and("user_id = ?", userId, true);
        // superType goes into the SQL text as an int literal rather than a bound argument, so only
        // the user id is bound.
        sqlCreator.and("super_type = " + superType, true);
        // Categories with msg_count 0 are left out.
        sqlCreator.and("msg_count >0 ", true);
        // Newest last_msg_time first, so the first row is the category with the latest message.
        sqlCreator.orderByDesc("last_msg_time");
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new NoticeCategorySingle());
    }

    /**
     * 获取NoticeCategory
     * 
     * @param id
     * @param userId
     * @return
     */
    public NoticeCategory getNoticeCategory(String id, String userId)
    {
        SqlCreator sqlCreator = new SqlCreator(FIND_NOTICE_CATEGORY, false);
        sqlCreator.and("id = ? ", id, true);
        sqlCreator.and("user_id = ?", userId, true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new NoticeCategorySingle());
    }

    /**
     * 取出对应superType的noticeCategory的ids
     * 
     * @param userId
     * @param superType
     * @return
     */
    public List<String> getNoticeCategoryIds(String userId, int superType)
    {
        if (Validators.isEmpty(userId))
        {
            // An empty user id returns an empty list without touching the database.
            return Collections.emptyList();
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_NOTICE_CATEGORY, false);
        sqlCreator.and("user_id = ?", userId, true);
        // There is no msg_count filter here, unlike getNoticeCategories, so every category of the
        // type is listed; updateNitoceCategory relies on this to find rows to delete.
        sqlCreator.and("super_type = " + superType, true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<String>() {
            public String mapRow(Cursor cursor, int rowNum) throws SQLException
            {
                return cursor.getString(cursor.getColumnIndex("id"));
            }
        });
    }

    /**
     * 获取NoticeCategory列表
     * 
     * @param userId
     * @param superType
     * @return
     */
    public List<NoticeCategory> getNoticeCategories(String userId, int superType)
    {
        if (Validators.isEmpty(userId))
        {
            return Collections.emptyList();
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_NOTICE_CATEGORY, false);
        sqlCreator.and("user_id = ?", userId, true);
        sqlCreator.and("super_type = " + superType, true);
        sqlCreator.and("msg_count >0 ", true);
        sqlCreator.orderByDesc("last_msg_time");
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new NoticeCategoryMulti());
    }

    public int getSumNoticeCategoryUnread(String userId, int superType)
    {
        // superType is bound as its decimal string, e.g. 2 becomes "2", because the argument array
        // holds strings.
        return query(COUNT_NOTICE_CATEGORY_UNREAD, new String[] { userId, superType + "" }, new SingleRowMapper<Integer>() {
            public Integer mapRow(Cursor cursor) throws SQLException
            {
                return cursor.getInt(cursor.getColumnIndex("SUMCOUNT"));
            }
        });
    }

    /**
     * 
     * 根据userId更新本地notice category数据
     * 
     * @param categories
     * @param userId
     * @param type
     */
    public void updateNitoceCategory(List<NoticeCategory> categories, String userId, int type)
    {
        // All local ids of this type are collected, each incoming id is struck off, and what is
        // left is deleted. Example: local {a, b, c}, incoming {b, d}: b gets the new name and
        // icon, d is inserted, a and c are deleted.
        List<String> ids = getNoticeCategoryIds(userId, type);
        for (NoticeCategory category : categories)
        {
            String id = category.getId();
            ids.remove(id);
            NoticeCategory temp = getNoticeCategory(id, userId);
            if (temp == null)
            {
                // 添加
                category.setUserId(userId);
                // New rows take the caller's user id and type in place of whatever the incoming
                // object held, so later lookups by user and type find them.
                category.setSuperType(type);
                insert("notice_category", null, category.toContentValues());
            }
            else
            {
                // 更新name，icon
                temp.setIconUrl(category.getIconUrl());
                // Only name and icon are copied onto the stored row; its counts, last message and
                // silent flag are kept.
                temp.setName(category.getName());
                updateNoticeCategoryInfo(temp);
            }
        }
        // 删除不存在的notice category
        for (String string : ids)
        {
            deleteNoticeCategory(string, userId);
        }
    }

    public void updateNoticeCategoryByRealMsg(List<NoticeCategory> categories, String userId)
    {
        if (categories != null)
        {
            for (NoticeCategory noticeCategory : categories)
            {
                ContentValues v = new ContentValues();
                // msg_count is set to 1, not incremented, which is enough for the msg_count > 0
                // queries to include the category.
                v.put("msg_count", 1);
                // The unread count replaces the stored value instead of being added to it.
                v.put("msg_unread", noticeCategory.getMsgUnread());
                v.put("last_msg", noticeCategory.getLastMsg());
                // The time is stored as text; the row mapper parses it back with the pattern
                // yyyy-MM-dd HH:mm:ss.SSS.
                v.put("last_msg_time", DateUtils.date2String(noticeCategory.getLastMsgTime()));
                // Only existing rows change; a category with no stored row for this user is not
                // created here.
                update("notice_category", v, "id=? and user_id= ?", new String[] {
                        noticeCategory.getId(), userId });
            }
        }
    }

    /**
     * 更新NoticeCategory数目，未读数目也增1
     * 
     * @param noticeCategory
     */
    public synchronized void updateNoticeCategoryAddOne(NoticeCategory noticeCategory)
    {
        // synchronized makes reading the unread count and writing count plus one a single step for
        // callers sharing this adapter instance, so two concurrent calls each add one.
        ContentValues v = new ContentValues();
        v.put("msg_count", 1);
        NoticeCategory temp = getNoticeCategory(noticeCategory.getId(), noticeCategory.getUserId());
        if (temp != null)
        {
            // With a stored row, unread becomes its value plus one, e.g. 4 becomes 5; without one,
            // msg_unread is left out and the update matches no row.
            v.put("msg_unread", temp.getMsgUnread() + 1);
        }
        v.put("last_msg", noticeCategory.getLastMsg());
        v.put("last_msg_time", DateUtils.date2String(noticeCategory.getLastMsgTime()));
        update("notice_category", v, "id=? and user_id= ?", new String[] {
                noticeCategory.getId(), noticeCategory.getUserId() });
    }

    /**
     * 将noticeCategory的数据置零msg count 和msg unread
     * 
     * @param id
     * @param userId
     */
    public void updateNoticeCategoryMsgCount(String id, String userId)
    {
        ContentValues v = new ContentValues();
        // Zeroing both counters drops the category from the msg_count > 0 lists;
        // updateNoticeCategoryUnread clears only the unread count.
        v.put("msg_count", 0);
        v.put("msg_unread", 0);
        update("notice_category", v, "id=? and user_id= ?", new String[] { id,
                userId });
    }

    /**
     * 将noticeCategory的msg unread置零
     * 
     * @param id
     * @param userId
     */
    public void updateNoticeCategoryUnread(String id, String userId)
    {
        ContentValues v = new ContentValues();
        v.put("msg_unread", 0);
        update("notice_category", v, "id=? and user_id= ?", new String[] { id,
                userId });
    }

    /**
     * 更新noticecategory的 name 和icon
     * 
     * @param category
     */
    public void updateNoticeCategoryInfo(NoticeCategory category)
    {
        if (category != null)
        {
            ContentValues v = new ContentValues();
            v.put("name", category.getName());
            v.put("icon_url", category.getIconUrl());
            // Matches on the category's own id and user id, so the object must carry both.
            update("notice_category", v, "id=? and user_id= ?", new String[] {
                    category.getId(), category.getUserId() });
        }
    }

    /**
     * Builds a NoticeCategory from the cursor's current row by column name; the row index is not
     * used.
     */
    private class NoticeCategoryMulti implements MultiRowMapper<NoticeCategory>
    {
        public NoticeCategory mapRow(Cursor cursor, int index) throws SQLException
        {
            NoticeCategory category = new NoticeCategory();
            category.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
            category.setId(cursor.getString(cursor.getColumnIndex("id")));
            category.setIsSlient(cursor.getInt(cursor.getColumnIndex("is_slient")));
            category.setLastMsg(cursor.getString(cursor.getColumnIndex("last_msg")));
            // last_msg_time is held as text and parsed with this pattern, the same one used for
            // detail creation times.
            category.setLastMsgTime(DateUtils.string2Date(cursor.getString(cursor.getColumnIndex("last_msg_time")),
                    "yyyy-MM-dd HH:mm:ss.SSS"));
            category.setMsgCount(cursor.getInt(cursor.getColumnIndex("msg_count")));
            category.setMsgUnread(cursor.getInt(cursor.getColumnIndex("msg_unread")));
            category.setMsgUnreadNotice(cursor.getInt(cursor.getColumnIndex("msg_unread_notice")));
            category.setName(cursor.getString(cursor.getColumnIndex("name")));
            category.setSuperType(cursor.getInt(cursor.getColumnIndex("super_type")));
            category.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            category.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            return category;
        }
    }

    private class NoticeCategorySingle implements SingleRowMapper<NoticeCategory>
    {
        public NoticeCategory mapRow(Cursor cursor) throws SQLException
        {
            // Delegates to the list mapper with index 0, so single and list lookups fill objects
            // the same way.
            return (new NoticeCategoryMulti()).mapRow(cursor, 0);
        }
    }

}
