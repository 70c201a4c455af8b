/*
 * Keeps circle members in the circle_member table, keyed by circle_id and user_id, with a
 * canWriteTopic flag marking who may post topics. addBatchMember loads a circle's members as a
 * whole after deleting every member row of that circle; members are then changed one at a time
 * through the modify and remove methods. The two list queries share MMultiRowMapper. The two count
 * queries alias COUNT(*) as num so their mappers can read it by column name.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.CircleMember;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CircleMemberDao extends BasicDao2 {
    /**
     * Sorted by show_name ascending; FIND_CAN_WRITE_TOPIC_MEMBER has no ORDER BY, so the query
     * does not fix its order.
     */
    private static final String FIND_MEMBER = "SELECT circle_id,user_id,real_name,avatar_url,updatestamp,show_name,canWriteTopic FROM "
            + "circle_member" + " WHERE circle_id = ? ORDER BY show_name ASC";
    private static final String FIND_CAN_WRITE_TOPIC_MEMBER = "SELECT circle_id,user_id,real_name,avatar_url,updatestamp,show_name,canWriteTopic FROM " + "circle_member"
            + " WHERE circle_id = ? AND canWriteTopic = 1";
    private static final String FING_CAN_WRITE_TOPIC_NUMBER = "SELECT COUNT(*) num FROM circle_member WHERE circle_id = ? AND canWriteTopic = 1";
    private static final String FIND_MEMBER_COUNT = "SELECT COUNT(*) num FROM circle_member WHERE circle_id = ?";
    private static final String MODIFY_MEMBER = "UPDATE circle_member SET real_name = ? WHERE circle_id = ? AND user_id = ?";
    private static final String MODIFY_CAN_WRITE_TOPIC = "UPDATE circle_member SET canWriteTopic = ? WHERE circle_id = ? AND user_id = ?";

    public List<CircleMember> findMemberListById(String circleId) {
        List<CircleMember> circleMemberList = null;
        if (!Validators.isEmpty(circleId)) {
            circleMemberList = query(FIND_MEMBER, new String[] { circleId }, new MMultiRowMapper());
        }
        return circleMemberList;
    }

    public List<CircleMember> finMemberListByCanWriteTopic(String circleId) {
        List<CircleMember> circleMemberList = null;
        if (!Validators.isEmpty(circleId)) {
            circleMemberList = query(FIND_CAN_WRITE_TOPIC_MEMBER, new String[] { circleId }, new MMultiRowMapper());
        }
        return circleMemberList;
    }

    /**
     * Counts only members whose canWriteTopic is 1, via FING_CAN_WRITE_TOPIC_NUMBER, while
     * findMemberCounts below counts every member of the circle. Both return 0 for an empty circle
     * id.
     */
    public int findMemberCount(String circleId) {
        if (!Validators.isEmpty(circleId)) {
            return query(FING_CAN_WRITE_TOPIC_NUMBER, new String[] { circleId }, new SingleRowMapper<Integer>() {

                @Override
                public Integer mapRow(Cursor c) throws SQLException {
                    return c.getInt(c.getColumnIndex("num"));
                }
            });
        }
        return 0;
    }

    public int findMemberCounts(String circleId) {
        if (!Validators.isEmpty(circleId)) {
            return query(FIND_MEMBER_COUNT, new String[] { circleId }, new SingleRowMapper<Integer>() {

                @Override
                public Integer mapRow(Cursor c) throws SQLException {
                    return c.getInt(c.getColumnIndex("num"));
                }
            });
        }
        return 0;
    }

    /**
     * canWriteTopic is bound as its decimal text; the list and count queries above treat 1 as
     * allowed.
     */
    public void modifyCanWriteTopic(String circleId, String userId, int canWriteTopic) {
        if (!Validators.isEmpty(circleId) && !Validators.isEmpty(userId)) {
            String[] datas = { String.valueOf(canWriteTopic), circleId, userId };
            update(MODIFY_CAN_WRITE_TOPIC, datas);
        }
    }

    // 批量添加成员时先删除原有成员信息
    public void addBatchMember(List<CircleMember> circleMemberList, String circleId) {
        // An empty list returns before anything is deleted, so existing members stay. Otherwise
        // every row for the circleId argument is removed, whatever circle ids the list entries
        // carry, and the new members are inserted in one batch.
        if (!Validators.isEmpty(circleMemberList)) {
            removeAllMemberById(circleId);
            List<ContentValues> datasList = new ArrayList<ContentValues>();
            for (CircleMember c : circleMemberList) {
                datasList.add(c.toContentValues());
            }
            insertBatch("circle_member", null, datasList);
        }
    }

    public void removeMemberByIds(String circleId, String userId) {
        if (!Validators.isEmpty(circleId) && !Validators.isEmpty(userId)) {
            delete("circle_member", "circle_id=? and user_id=?", new String[] { circleId, userId });
        }
    }

    /**
     * An empty real name is ignored, so a name cannot be cleared through this method.
     */
    public void modifyRealName(String circleId, String userId, String realNmae) {
        if (!Validators.isEmpty(circleId) && !Validators.isEmpty(userId) && !Validators.isEmpty(realNmae)) {
            String[] datas = { realNmae, circleId, userId };
            update(MODIFY_MEMBER, datas);
        }
    }

    public void removeAllMemberById(String circleId) {
        if (!Validators.isEmpty(circleId)) {
            delete("circle_member", "circle_id=?", new String[] { circleId });
        }
    }

    /**
     * Reads, by name, the seven columns both list queries select, into a new CircleMember per row.
     */
    private class MMultiRowMapper implements MultiRowMapper<CircleMember> {

        @Override
        public CircleMember mapRow(Cursor c, int rowNum) throws SQLException {
            CircleMember circleMember = new CircleMember();
            circleMember.setCircleId(c.getString(c.getColumnIndex("circle_id")));
            circleMember.setUserId(c.getString(c.getColumnIndex("user_id")));
            circleMember.setRealName(c.getString(c.getColumnIndex("real_name")));
            circleMember.setAvatarUrl(c.getString(c.getColumnIndex("avatar_url")));
            circleMember.setUpdatestamp(c.getLong(c.getColumnIndex("updatestamp")));
            circleMember.setShowName(c.getString(c.getColumnIndex("show_name")));
            circleMember.setCanWriteTopic(c.getInt(c.getColumnIndex("canWriteTopic")));
            return circleMember;
        }
    }
}
