/*
 * Reads and writes notice rows in appstore_school_notice, grouped by owner_user_id and an integer
 * type. Inserts take their values from SchoolNotice.toContentValues(). Deletes and the type change
 * always filter on owner and type, and add id when a single row is meant. Reads map every column
 * back through SchoolNoticeMulti, ordering types 0 and 2 by send_time and all other types by
 * creation_time. addNoticeIfNotExists and updateNoticeTypeAndSendTime both rely on the owner, id
 * and type triple to find the row they touch.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.SchoolNotice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchoolNoticeDaoAdapter extends BasicDao2 {
    /**
     * Base statement for the targeted deletes below, which append owner, type and id conditions to
     * it through SqlCreator.
     */
    private static final String DELETE_SCHOOL_NOTICE  = "DELETE FROM appstore_school_notice";
    private static final String FIND_SHARE_DATA       = "SELECT * FROM appstore_school_notice WHERE user_id = ?";
    /**
     * Both placeholders are bound as strings, so the type is first converted with String.valueOf.
     */
    private static final String FIND_SCHOOL_NOTICE_DATA       = "SELECT * FROM appstore_school_notice WHERE owner_user_id = ? AND type = ?";
    private static final String DELETE_SHARE          = "DELETE FROM appstore_school_notice";

    /**
     * Rows are inserted as given; no existing row is deleted first, unlike addNoticeIfNotExists.
     */
    public boolean addBatchNotice(List<SchoolNotice> notcieList) {
        if (Validators.isEmpty(notcieList)) {
            return false;
        }

        List<ContentValues> datasList = new ArrayList<ContentValues>();
        for(SchoolNotice notice : notcieList) {
            datasList.add(notice.toContentValues());
        }
        insertBatch("appstore_school_notice", null, datasList);

        return true;
    }

    /**
     * Filters on the user_id column, newest creation_time first, and returns null rather than an
     * empty list when userId is empty.
     */
    public List<SchoolNotice> getSchoolNoticeBySchoolId(String userId) {
        if (Validators.isEmpty(userId)) {
            return null;
        }

        String sql = " order by creation_time desc";
        return query(FIND_SHARE_DATA  + sql, new String[]{userId}, new SchoolNoticeMulti()); 
    }

    public List<SchoolNotice> getSchoolNotice(String ownerUserId, int type) {
        if (Validators.isEmpty(ownerUserId)) {
            return Collections.emptyList();
        }

        // For example, type 1 sorts by creation_time, while type 0 or 2 sorts by send_time, the
        // column that updateNoticeTypeAndSendTime refreshes.
        String sql = " ORDER BY creation_time DESC";
        // types 0 and 2 are ordered by send time
        if(type==0 ||
           type==2) {
            sql = " ORDER BY send_time DESC";
        }
        
        return query(FIND_SCHOOL_NOTICE_DATA  + sql, new String[]{ownerUserId, String.valueOf(type)}, new SchoolNoticeMulti()); 
    }

    public void deleteSchoolNotice(String ownerUserId, int type) {
        if (Validators.isEmpty(ownerUserId)) {
            return;
        }

        SqlCreator sqlCreator = new SqlCreator(DELETE_SCHOOL_NOTICE, false);
        sqlCreator.and("owner_user_id = ?", ownerUserId, true);
        sqlCreator.and("type = ?", String.valueOf(type), true);
        // The built statement and its bound arguments run through update(), removing every notice
        // of this owner and type.
        update(sqlCreator.getSQL(), sqlCreator.getArgs());
    }

    public void deleteSchoolNoticeSingle(String ownerUserId, String id, int type) {
        if (Validators.isEmpty(ownerUserId)) {
            return;
        }

        if (Validators.isEmpty(id)) {
            return;
        }

        // The same owner and type filter, narrowed by id, so only that notice is removed.
        SqlCreator sqlCreator = new SqlCreator(DELETE_SCHOOL_NOTICE, false);
        sqlCreator.and("owner_user_id = ?", ownerUserId, true);
        sqlCreator.and("id = ?", id, true);
        sqlCreator.and("type = ?", String.valueOf(type), true);
        update(sqlCreator.getSQL(), sqlCreator.getArgs());
    }

    public void deleteSchoolNoticeBatch(String ownerUserId, List<String> ids, int type) {
        if (Validators.isEmpty(ownerUserId)) {
            return;
        }

        if (Validators.isEmpty(ids)) {
            return;
        }

        List<String[]> list = new ArrayList<String[]>();
        for (String id : ids) {
            // Element order must match the placeholder order of the where clause used below: id,
            // then owner, then type.
            String[] s = new String[] {id, ownerUserId, String.valueOf(type)};
            list.add(s);
        }

        if (!Validators.isEmpty(list)) {
            deleteBatch("appstore_school_notice", "id = ? AND owner_user_id = ? AND type = ?", list);
        }
    }

    public void updateNoticeTypeAndSendTime(String ownerUserId, String id, int oldType, int type) {
        if (Validators.isEmpty(ownerUserId)) {
            return;
        }
        
        if (Validators.isEmpty(id)) {
            return;
        } 

        ContentValues values = new ContentValues();
        // Moves the row from oldType to type. Because the match is on oldType, a row not currently
        // under oldType is left unchanged.
        values.put("type", type);
        // Stamps the current time in milliseconds, so under the send_time ordering of types 0 and
        // 2 the moved notice sorts first.
        values.put("send_time",System.currentTimeMillis());
        update("appstore_school_notice", values, "id = ? AND owner_user_id = ? AND type = ?",
                new String[] {id, ownerUserId, String.valueOf(oldType)});
    }

    private class SchoolNoticeMulti implements MultiRowMapper<SchoolNotice> {
        @Override
        public SchoolNotice mapRow(Cursor cursor,  int rowNum) throws SQLException {
            SchoolNotice notice = new SchoolNotice();
            notice.setId(cursor.getString(cursor.getColumnIndex("id")));
            notice.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            notice.setOwnerUserId(cursor.getString(cursor.getColumnIndex("owner_user_id")));
            notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
            notice.setSender(cursor.getString(cursor.getColumnIndex("sender")));
            notice.setSchoolName(cursor.getString(cursor.getColumnIndex("school_name")));
            notice.setCreationTime(cursor.getLong(cursor.getColumnIndex("creation_time")));
            notice.setPicUrl(cursor.getString(cursor.getColumnIndex("pic_url")));
            notice.setAttachmentUrl(cursor.getString(cursor.getColumnIndex("attachment_url")));
            notice.setSchoolId(cursor.getString(cursor.getColumnIndex("school_id")));
            notice.setPicTip(cursor.getString(cursor.getColumnIndex("pic_tip")));
            notice.setSoundUrl(cursor.getString(cursor.getColumnIndex("sound_url")));
            notice.setTimeLength(cursor.getLong(cursor.getColumnIndex("time_length")));
            notice.setNoticeObjectType(cursor.getInt(cursor.getColumnIndex("notice_object_type")));
            notice.setReceiverObjets(cursor.getString(cursor.getColumnIndex("receiver_objets")));
            notice.setOwnerTypes(cursor.getString(cursor.getColumnIndex("owner_types")));
            notice.setSendType(cursor.getInt(cursor.getColumnIndex("send_type")));
            notice.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
            notice.setType(cursor.getInt(cursor.getColumnIndex("type")));
            notice.setIsShowSender(cursor.getInt(cursor.getColumnIndex("is_show_sender")));
            notice.setIsUrgent(cursor.getInt(cursor.getColumnIndex("is_urgent")));
            return notice;
        }

    }

    private class SchoolNoticeSingle implements SingleRowMapper<SchoolNotice>
    {
        @Override
        public SchoolNotice mapRow(Cursor cursor) throws SQLException
        {
            // Delegates to the multi-row mapper so single and multi-row reads fill exactly the
            // same fields.
            return new SchoolNoticeMulti().mapRow(cursor, 0);
        }
    }
    
    /**
     * Any row with the same owner, id and type is replaced, not kept: it is deleted and then the
     * notice is inserted. The delete matches on ownerUserId, while the inserted values all come
     * from share.toContentValues().
     */
    public void addNoticeIfNotExists(SchoolNotice share, String ownerUserId) {
        if (share == null || Validators.isEmpty(share.getId()) || Validators.isEmpty(ownerUserId)) {
            return;
        }
        deleteSchoolNoticeSingle(ownerUserId, share.getId(),share.getType());
        ContentValues v = share.toContentValues();
        insert("appstore_school_notice", null, v);
    }
}
