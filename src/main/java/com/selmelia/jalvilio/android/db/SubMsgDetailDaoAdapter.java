/*
 * Keeps subscription messages in the sub_msg_detail table for each user and public id. It inserts
 * messages without duplicates, marks them read, pages and filters them, counts unread messages per
 * public id and deletes them. Message rows are mapped by MultiSubDetail, which SingleSubDetail
 * wraps for one-row lookups. MapCount turns the grouped unread query into a map. The add and
 * remove methods synchronize on the instance, so on one object a check-then-insert and a delete
 * never interleave.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.db.Pagination;
import com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SubMsgDetailDaoAdapter extends BasicDao2 {

    /**
     * Inserts each message only when no row has the same id, user id and public id. An existing
     * row is left as it is and is not updated. A null array does nothing. Being synchronized, two
     * threads sharing this instance cannot both miss the same message and insert it twice.
     */
    public synchronized void addDetails(SubMsgDetail... ds) {
        if (ds != null) {
            for (SubMsgDetail d : ds) {

                boolean exist = false;

                SubMsgDetail s = query(FIND_DETAIL_BY_3IDS, new String[] { d.getId(), d.getUserId(), d.getPublicId() }, new SingleSubDetail());

                if (s == null) {
                    exist = false;
                } else {
                    exist = true;
                }

                if (!exist) {
                    insert("sub_msg_detail", null, d.toContentValues());
                }
            }
        }

    }

    /**
     * Sets is_readed to 1 on every message of the user whose public_id equals the first argument.
     * id is therefore matched against the public id, not the message id.
     */
    public void modifyMsgReaded(String id, String userId) {
        ContentValues v = new ContentValues();
        v.put("is_readed", 1);
        update("sub_msg_detail", v, "public_id=? AND user_id=?", new String[] { id, userId });
    }

    /**
     * Marks all of the user's messages read, across every public id.
     */
    public void modifyMsgReadedONEUser(String userId) {
        ContentValues v = new ContentValues();
        v.put("is_readed", 1);
        update("sub_msg_detail", v, "user_id=?", new String[] { userId });
    }

    /**
     * Fetches a page newest first, then reverses it so it reads oldest to newest. pageIndex starts
     * at 0: with pageSize 20 and pageIndex 2, start is 40 and the limit text is "40,20" (offset,
     * count), giving the 41st to 60th newest messages. page must not be null.
     */
    public List<SubMsgDetail> getSubMsgDetails(String publicId, String userId, Pagination page) {
        int rp = page.getPageSize();
        int start = rp * page.getPageIndex();

        List<SubMsgDetail> ths = query(false, "sub_msg_detail", SubMsgDetail.getAllColumns(), "public_id=? and user_id=?", new String[] { publicId, userId }, null,
                null, "create_time desc", start + "," + rp, new MultiSubDetail());

        Collections.reverse(ths);

        return ths;
    }

    /**
     * Counts the user's unread messages per public_id. Public ids with no unread messages have no
     * key, not a 0 entry.
     */
    public Map<String, Integer> getAllUnReadNum(String userId) {
        return query(FIND_DETAIL_UNREADED, new String[] { userId }, new MapCount());
    }

    /**
     * Returns an empty list without querying when either id is null or empty. After that check,
     * both id conditions are always included, and msgType is bound as text.
     */
    public List<SubMsgDetail> getImageMsg(String publicId, String userId, int msgType) {
        List<SubMsgDetail> list = new ArrayList<SubMsgDetail>();

        if (Validators.isEmpty(userId) || Validators.isEmpty(publicId)) {
            return list;
        }

        SqlCreator sqlCreator = new SqlCreator(FIND_SUBMSG_DETAIL, false);

        sqlCreator.and("public_id = ?", publicId, !Validators.isEmpty(publicId));
        sqlCreator.and("user_id = ?", userId, !Validators.isEmpty(userId));
        sqlCreator.and("msg_type = ?", String.valueOf(msgType), true);

        list = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiSubDetail());

        return list;
    }

    /**
     * Shares the instance lock with addDetails, so a delete cannot run between its existence check
     * and its insert.
     */
    public synchronized void removeSubMsgsByUserId(String userId) {
        delete("sub_msg_detail", "user_id=?", new String[] { userId });
    }

    public synchronized void removeSubMsgsByPublicIdAndUserId(String publicId, String userId) {
        delete("sub_msg_detail", "public_id=? AND user_id=?", new String[] { publicId, userId });
    }

    /**
     * This is the same three-id lookup that addDetails uses to detect duplicates.
     */
    public SubMsgDetail queryDetail(String id, String userId, String publicId) {
        return query(FIND_DETAIL_BY_3IDS, new String[] { id, userId, publicId }, new SingleSubDetail());
    }

    /**
     * Rows are ordered newest first, so the first row is the latest message for this user and
     * public id.
     */
    public SubMsgDetail getLatestMsg(String userId, String publicId) {
        return query(FIND_DETAIL_FOR_LATEST, new String[] { userId, publicId }, new SingleSubDetail());
    }

    /**
     * Reads the public_id key and the num alias that FIND_DETAIL_UNREADED gives to count(*).
     */
    private class MapCount implements MapRowMapper<String, Integer> {

        @Override
        public String mapRowKey(Cursor c, int rowNum) throws SQLException {
            return c.getString(c.getColumnIndex("public_id"));
        }

        @Override
        public Integer mapRowValue(Cursor c, int rowNum) throws SQLException {
            return c.getInt(c.getColumnIndex("num"));
        }

    }

    /**
     * Reads each column by name, and ignores the row number. create_time is parsed from its stored
     * text by DateUtils.string2DateTime. is_readed, share and preview become true only when the
     * stored integer is 1.
     */
    private class MultiSubDetail implements MultiRowMapper<SubMsgDetail> {

        @Override
        public SubMsgDetail mapRow(Cursor c, int rowNum) throws SQLException {
            SubMsgDetail d = new SubMsgDetail();
            d.setId(c.getString(c.getColumnIndex("id")));
            d.setPublicId(c.getString(c.getColumnIndex("public_id")));
            d.setUserId(c.getString(c.getColumnIndex("user_id")));
            d.setMsgType(c.getInt(c.getColumnIndex("msg_type")));
            d.setTitle(c.getString(c.getColumnIndex("title")));
            d.setRemark(c.getString(c.getColumnIndex("remark")));
            d.setPicsUrl(c.getString(c.getColumnIndex("pics_url")));
            d.setContentUrl(c.getString(c.getColumnIndex("content_url")));
            d.setCreateTime(DateUtils.string2DateTime(c.getString(c.getColumnIndex("create_time"))));
            d.setReaded(c.getInt(c.getColumnIndex("is_readed")) == 1);
            d.setShare(c.getInt(c.getColumnIndex("share")) == 1);
            d.setSquareImgUrl(c.getString(c.getColumnIndex("squareImgUrl")));
            d.setPicsTip(c.getString(c.getColumnIndex("picsTip")));
            d.setPreview(c.getInt(c.getColumnIndex("preview")) == 1);
            d.setReportId(c.getString(c.getColumnIndex("report_id")));
            d.setSubSubMsg(c.getString(c.getColumnIndex("sub_sub_msg")));
            d.setNoticeMsg(c.getString(c.getColumnIndex("notice_msg")));
            return d;
        }

    }

    /**
     * Creates a new MultiSubDetail on each call; the row number 1 passed to it has no effect.
     */
    private class SingleSubDetail implements SingleRowMapper<SubMsgDetail> {

        @Override
        public SubMsgDetail mapRow(Cursor cursor) throws SQLException {
            MultiSubDetail m = new MultiSubDetail();
            return m.mapRow(cursor, 1);
        }

    }

    private static final String FIND_DETAIL_FOR_LATEST = "select * from sub_msg_detail where user_id = ? and public_id = ? order by create_time desc";

    private static final String FIND_DETAIL_UNREADED = "select public_id,count(*) num from sub_msg_detail where user_id = ? and is_readed = 0 group by public_id";

    private static final String FIND_DETAIL_BY_3IDS = "select * from sub_msg_detail where id = ? and user_id = ? and public_id = ?";

    private static final String FIND_SUBMSG_DETAIL = "select * from sub_msg_detail";

}
