/*
 * Stores a user's list of circles in the circle_list table, one row per circle id and
 * owner_user_id. An is_space flag separates shared spaces or cloud drives (1) from plain circles
 * (0), and an allowSendTopic flag records whether topics are allowed. Writers either replace one
 * row (addCircle deletes, then inserts), append many rows (addBatchCircle), or patch chosen
 * columns through the update methods, which bind arguments in the order of the SQL placeholders.
 * The list and map readers share MMultiRowMapper to turn rows into MyCircle objects. When the
 * owner id is empty they return null, or an empty map in the case of getAllGroupSpace.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.MyCircle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CircleListDao extends BasicDao2 {
    /**
     * Lists exactly the ten columns MMultiRowMapper reads, so a column added to the mapper must be
     * added here too; the other queries use SELECT * and need no change.
     */
    private static final String FIND_CIRLCE = "SELECT id,name,headIcon,owner_user_id,updatestamp,share_time,summary,unReadStatus,allowSendTopic,is_space FROM "
            + "circle_list" + " WHERE owner_user_id=?";
    private static final String FIND_SPACE_CIRLCE_OR_NOT = "SELECT * FROM circle_list WHERE owner_user_id=? and is_space=?";
    /**
     * allowSendTopic is a parameter but is_space=0 is fixed, so only plain circles are ever
     * returned, never spaces.
     */
    private static final String FIND_TOPIC_CIRLCE = "SELECT * FROM circle_list WHERE owner_user_id=? AND allowSendTopic=? and is_space=0";
    private static final String FIND_SINGLE_CIRLCE = "SELECT * FROM circle_list WHERE owner_user_id=? AND id = ?";
    private static final String UPDATE_CIRCLE_NAME = "UPDATE circle_list SET name = ? WHERE id = ? and owner_user_id = ?";
    private static final String UPDATE_CIRCLE_NAME_ICON = "UPDATE circle_list SET name = ?,headIcon = ? WHERE id = ? and owner_user_id = ?";
    private static final String UPDATE_CIRCLES = "UPDATE " + "circle_list"
            + " SET name = ?,headIcon = ?,share_time = ?,summary = ? WHERE id = ? AND owner_user_id = ?";
    /** 修改圈子时更新圈名圈头像和是否允许发话题 */
    private static final String UPDATE_CIRCLE_NAME_ICON_AND_ALLOW_SEND_TOPIC = "UPDATE " + "circle_list"
            + " SET name = ?,headIcon = ?,allowSendTopic = ? WHERE id = ? AND owner_user_id = ?";
    private static final String UPDATE_CIRCLE_SHARETIME_SUMMARY = "UPDATE circle_list SET share_time = ?,summary = ? WHERE id =? AND owner_user_id =?";
    private static final String UPDATE_CIRCLE_UNREADSTATUS = "UPDATE circle_list SET unReadStatus = ? WHERE id =? AND owner_user_id =?";
    /**
     * A DELETE run through updateBatch in deleteBatch, executed once per owner id and circle id
     * pair.
     */
    private static final String DELETE_CIRCLE_BATCH = "DELETE FROM circle_list WHERE owner_user_id = ? AND id = ?";

    /**
     * 是否允许发送话题
     */
    private static final String UPDATE_CIRCLE_ALLOW_SEND_TOPIC = "UPDATE circle_list SET allowSendTopic = ? WHERE id = ? AND owner_user_id = ?";

    public void addCircle(MyCircle circle) {
        if (circle != null && !Validators.isEmpty(circle.getId())) {
            // Removing this owner's existing row first makes the add act as a replace, so saving
            // the same circle twice leaves one row.
            removeCircleByCircleId(circle.getOwner_id(), circle.getId());
            insert("circle_list", null, circle.toContentValues());
        }
    }

    /**
     * Unlike addCircle, nothing is deleted first; rows already stored for these circles are left
     * in place beside the new ones.
     */
    public void addBatchCircle(List<MyCircle> circleList) {
        if (!Validators.isEmpty(circleList)) {
            List<ContentValues> datasList = new ArrayList<ContentValues>();
            for (MyCircle circle : circleList) {
                datasList.add(circle.toContentValues());
            }

            insertBatch("circle_list", null, datasList);
        }
    }

    public void removeCircleByCircleId(String ownerUserId, String circleId) {
        if (!Validators.isEmpty(circleId)) {
            // Only the circle id is checked. The owner goes through String.valueOf, so a null
            // owner is bound as the text "null" rather than skipping the delete.
            delete("circle_list", "id=? and owner_user_id=?", new String[] { circleId, String.valueOf(ownerUserId) });
        }
    }


    public void removeAllNotSpaceCircle(String ownerUserId) {
        if (!Validators.isEmpty(ownerUserId)) {
            // Clears one owner's plain circles and keeps the spaces, because is_space must equal
            // '0'.
            delete("circle_list", "owner_user_id=? AND is_space='0'", new String[] { ownerUserId });
        }
    }

    public void deleteBatch(String ownerId, List<MyCircle> circles) {
        if (!Validators.isEmpty(ownerId) && !Validators.isEmpty(circles)) {
            List<Object[]> datasList = new ArrayList<Object[]>();

            // Example: owner "u1" with circles A and B gives the argument rows {"u1","A"} and
            // {"u1","B"}, matching the owner_user_id then id order of DELETE_CIRCLE_BATCH.
            for (MyCircle c : circles) {
                Object[] datas = { ownerId, c.getId() };
                datasList.add(datas);
            }

            updateBatch(DELETE_CIRCLE_BATCH, datasList);
        }
    }

    public List<MyCircle> getCircleListByUserId(String owner_id) {
        List<MyCircle> circlesList = null;
        if (!Validators.isEmpty(owner_id)) {

            circlesList = query(FIND_CIRLCE, new String[] { owner_id }, new MMultiRowMapper());
        }
        return circlesList;
    }

    /**
     * @param isSpace true 共享空间或者云盘 false 普通圈子
     */
    public List<MyCircle> getCircleListOnlySpaceOrNotByUserId(String owner_id, boolean isSpace) {
        List<MyCircle> list = null;
        if (!Validators.isEmpty(owner_id)) {
            // Maps the flag onto the stored int: true binds "1" for spaces or cloud drives, false
            // binds "0" for plain circles.
            int space = isSpace == true ? 1 : 0;
            list = query(FIND_SPACE_CIRLCE_OR_NOT, new String[]{owner_id,String.valueOf(space)}, new MMultiRowMapper());
        }
        return list;
    }


    /**
     * 获取允许发话题的圈子列表
     */
    public List<MyCircle> getTopicCircleList(String owner_id) {
        List<MyCircle> circlesList = null;
        if (!Validators.isEmpty(owner_id)) {
            // The "1" fills the allowSendTopic placeholder, so only circles that allow topics are
            // listed.
            circlesList = query(FIND_TOPIC_CIRLCE, new String[] {
                    owner_id, "1" }, new MMultiRowMapper());
        }
        return circlesList;
    }

    /**
     * 获取所有共享空间或云盘
     */
    public Map<String, MyCircle> getAllGroupSpace(String userId) {
        // An empty user id yields Collections.emptyMap, which cannot be modified, rather than
        // null.
        if(Validators.isEmpty(userId)) {
            return Collections.emptyMap();
        }
        // Runs the same query as getCircleListOnlySpaceOrNotByUserId with is_space "1", but turns
        // each row into a map entry keyed by its id column, with the value built by a fresh
        // MMultiRowMapper.
        return query(FIND_SPACE_CIRLCE_OR_NOT, new String[]{
                userId,"1"}, new MapRowMapper<String, MyCircle>() {
            @Override
            public MyCircle mapRowValue(Cursor c, int rowNum) throws SQLException {
                MultiRowMapper<MyCircle> rowMapper = new MMultiRowMapper();
                return rowMapper.mapRow(c, rowNum);
            }

            @Override
            public String mapRowKey(Cursor cursor, int i) throws SQLException {
                return cursor.getString(cursor.getColumnIndex("id"));
            }
        });
    }

    /**
     * Same column mapping as MMultiRowMapper, written out for a single row; returns null when
     * either id is empty.
     */
    public MyCircle getSingleCircle(String circleId, String owner_id) {
        MyCircle circles = null;
        if (!Validators.isEmpty(circleId) && !Validators.isEmpty(owner_id)) {
            circles = query(FIND_SINGLE_CIRLCE, new String[] {
                    owner_id, circleId }, new SingleRowMapper<MyCircle>() {

                @Override
                public MyCircle mapRow(Cursor c) throws SQLException {
                    MyCircle circle = new MyCircle();
                    circle.setId(c.getString(c.getColumnIndex("id")));
                    circle.setName(c.getString(c.getColumnIndex("name")));
                    circle.setHeadIcon(c.getString(c.getColumnIndex("headIcon")));
                    circle.setOwner_id(c.getString(c.getColumnIndex("owner_user_id")));
                    circle.setUpdatestamp(c.getLong(c.getColumnIndex("updatestamp")));
                    circle.setShareTime(c.getLong(c.getColumnIndex("share_time")));
                    circle.setSummary(c.getString(c.getColumnIndex("summary")));
                    circle.setUnReadStatus(c.getInt(c.getColumnIndex("unReadStatus")));
                    circle.setAllowSendTopic(c.getInt(c.getColumnIndex("allowSendTopic")));
                    circle.setIsSpace(c.getInt(c.getColumnIndex("is_space")));
                    return circle;
                }
            });
        }
        return circles;
    }

    /**
     * Requires a non-empty name, circle id and owner id but not an icon, so headIcon may be bound
     * empty or null. The overload below takes circleId first and a long share time, so argument
     * types and order tell them apart.
     */
    public void updateCircle(String circleName, String headIcon, String circleId, String ownerId) {
        if (!Validators.isEmpty(circleName) && !Validators.isEmpty(circleId) && !Validators.isEmpty(ownerId)) {
            update(UPDATE_CIRCLE_NAME_ICON, new String[] {
                    circleName, headIcon, circleId, ownerId });
        }
    }

    public void updateCircleName(String circleName, String circleId, String ownerId) {

        if (!Validators.isEmpty(circleName) && !Validators.isEmpty(circleId) && !Validators.isEmpty(ownerId)) {
            update(UPDATE_CIRCLE_NAME, new String[] {
                    circleName, circleId, ownerId });
        }
    }

    /**
     * 更新圈子列表分享时间和摘要
     */
    public void updateCircle(String circleId, String ownerId, long shareTime, String fileSummary) {
        // Only the circle id is checked; the share time is bound as its decimal text.
        if (!Validators.isEmpty(circleId)) {
            String[] datas = { String.valueOf(shareTime), fileSummary, circleId, ownerId };
            update(UPDATE_CIRCLE_SHARETIME_SUMMARY, datas);

        }
    }

    public void updateCircles(String circleId, String owner_id, String circleName, long shareTime, String fileSummary, String headIcon) {
        if (!Validators.isEmpty(circleId)) {
            // The array follows UPDATE_CIRCLES: the four SET values in order, then id and owner
            // for the where clause.
            String[] datas = { circleName, headIcon, String.valueOf(shareTime), fileSummary, circleId, owner_id };
            update(UPDATE_CIRCLES, datas);
        }
    }

    /**
     * 更新圈子列表未读状态
     */
    public void updateUnReadStatus(String circleId, String ownerId, int unReadStatus) {
        // Checks only the circle id, unlike updateAllowSendTopic, which also requires an owner id.
        if (!Validators.isEmpty(circleId)) {
            String[] datas = { String.valueOf(unReadStatus),circleId, ownerId};
            update(UPDATE_CIRCLE_UNREADSTATUS, datas);
        }
    }

    /**
     * 更新圈子列表话题状态
     */
    public void updateAllowSendTopic(String circleId, String ownerId, int allowSendTopic) {
        if (!Validators.isEmpty(circleId) && !Validators.isEmpty(ownerId)) {
            String[] datas = { String.valueOf(allowSendTopic), circleId, ownerId };
            update(UPDATE_CIRCLE_ALLOW_SEND_TOPIC, datas);
        }
    }


    /**
     * 修改圈名圈头像和是否允许发布话题
     */
    public void updateNameIconAndAllowTopic(String circleId, String circleName, String headIcon,int allowSendTopic, String ownerId) {
        if (!Validators.isEmpty(circleId) && !Validators.isEmpty(ownerId)) {
            String[] datas = { circleName,headIcon,String.valueOf(allowSendTopic), circleId, ownerId};
            update(UPDATE_CIRCLE_NAME_ICON_AND_ALLOW_SEND_TOPIC, datas);
        }
    }
    /**
     * Writes whatever columns the ContentValues hold to the row for this circle and owner; the
     * argument array lists circleId before ownerId to match the where clause.
     */
    public void updateCircle(ContentValues contentValues,String ownerId,String circleId){
        if(!Validators.isEmpty(circleId) && !Validators.isEmpty(ownerId)){
            update("circle_list",contentValues,"id=? AND owner_user_id=?",new String[] { circleId, ownerId });
        }

    }

    /**
     * Inner class shared by the list queries and getAllGroupSpace. It reads each column by name,
     * so it works with any query whose result includes these ten columns.
     */
    private class MMultiRowMapper implements MultiRowMapper<MyCircle> {
        @Override
        public MyCircle mapRow(Cursor c, int rowNum) throws SQLException {
            MyCircle circle = new MyCircle();
            circle.setId(c.getString(c.getColumnIndex("id")));
            circle.setName(c.getString(c.getColumnIndex("name")));
            circle.setHeadIcon(c.getString(c.getColumnIndex("headIcon")));
            circle.setOwner_id(c.getString(c.getColumnIndex("owner_user_id")));
            circle.setUpdatestamp(c.getLong(c.getColumnIndex("updatestamp")));
            circle.setShareTime(c.getLong(c.getColumnIndex("share_time")));
            circle.setSummary(c.getString(c.getColumnIndex("summary")));
            circle.setUnReadStatus(c.getInt(c.getColumnIndex("unReadStatus")));
            circle.setAllowSendTopic(c.getInt(c.getColumnIndex("allowSendTopic")));
            circle.setIsSpace(c.getInt(c.getColumnIndex("is_space")));
            return circle;
        }

    }

}
