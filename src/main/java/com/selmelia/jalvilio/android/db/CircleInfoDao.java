/*
 * Keeps a local circle_info table of circle detail rows, each found by a circle id together with
 * the owner_user_id of the user who stored it. addCircleInfo writes whole rows and removes that
 * owner's earlier row first, so adding again replaces it. The modify and update methods then patch
 * single fields, and findCircleDetailById reads a whole row back. Each method first checks its key
 * arguments with Validators.isEmpty; if a key is empty it does nothing, or returns null.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.CircleInfo;

import java.sql.SQLException;

public class CircleInfoDao extends BasicDao2 {

    /**
     * Matches on id alone, so the new name lands in the row of every owner holding this circle;
     * UPDATE_CIRCLE_IN is the only update here that also filters on owner.
     */
    private static final String UPDATE_CIRCLE_NAME = "UPDATE circle_info SET name=? WHERE id=?";

    private static final String FIND_CIRLCE_DETAIL = "SELECT * FROM circle_info WHERE id=? AND owner_user_id=?";

    private static final String UPDATE_CIRCLE_BRIEF = "UPDATE circle_info SET brief=? WHERE id=?";

    private static final String UPDATE_CIRCLE_ADMIN = "UPDATE circle_info SET admin_id=?,admin_name=? WHERE id=?";

    private static final String UPDATE_CIRCLE_AUDIT_ENABLE = "UPDATE circle_info SET audit_enable=? WHERE id=?";

    private static final String UPDATE_CIRCLE_IN = "UPDATE circle_info SET has_in=? WHERE id=? AND owner_user_id=?";
    
    private static final String UPDATE_CIRCLE_MEMBER_NUM = "UPDATE circle_info SET member_num=? WHERE id=?";

    // 添加或更新
    public void addCircleInfo(CircleInfo circleInfo) {
        // Deleting before inserting makes this add-or-replace for one owner. The delete needs both
        // owner id and circle id, so with an empty owner id it is skipped while the insert still
        // runs, leaving any earlier row for that circle in place.
        if (circleInfo != null && !Validators.isEmpty(circleInfo.getId())) {
            removeDetailByOwnerId(circleInfo.getOwnerId(), circleInfo.getId());
            insert("circle_info", null, circleInfo.toContentValues());
        }
    }

    /**
     * Returns null when either id is empty; otherwise the matching row is mapped into a new
     * CircleInfo, each column read by name, with audit_enable, member_num, has_in and allowTopic
     * read as ints and updatestamp as a long.
     */
    public CircleInfo findCircleDetailById(String circleId, String ownerId) {
        CircleInfo circleInfo = null;
        if (!Validators.isEmpty(circleId) && !Validators.isEmpty(ownerId)) {
            return query(FIND_CIRLCE_DETAIL, new String[] { circleId, ownerId }, new SingleRowMapper<CircleInfo>() {

                @Override
                public CircleInfo mapRow(Cursor cursor) throws SQLException {
                    CircleInfo circleInfo = new CircleInfo();
                    circleInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
                    circleInfo.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_user_id")));
                    circleInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                    circleInfo.setHeadIcon(cursor.getString(cursor.getColumnIndex("headIcon")));
                    circleInfo.setAdminId(cursor.getString(cursor.getColumnIndex("admin_id")));
                    circleInfo.setAdminName(cursor.getString(cursor.getColumnIndex("admin_name")));
                    circleInfo.setAuditEnable(cursor.getInt(cursor.getColumnIndex("audit_enable")));
                    circleInfo.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
                    circleInfo.setMemberNum(cursor.getInt(cursor.getColumnIndex("member_num")));
                    circleInfo.setSequence(cursor.getString(cursor.getColumnIndex("sequence")));
                    circleInfo.setUpdatestamp(cursor.getLong(cursor.getColumnIndex("updatestamp")));
                    circleInfo.setIn(cursor.getInt(cursor.getColumnIndex("has_in")));
                    circleInfo.setAllowTopic(cursor.getInt(cursor.getColumnIndex("allowTopic")));
                    return circleInfo;
                }
            });
        }
        // Reached only when an id was empty, so the value here is always null.
        return circleInfo;
    }

    public void modifyCircleNameById(String name, String circleId) {
        if (!Validators.isEmpty(circleId)) {
            String[] datas = { name, circleId };
            update(UPDATE_CIRCLE_NAME, datas);
        }
    }

    public void modifyCircleBriefById(String brief, String circleId) {
        if (!Validators.isEmpty(circleId)) {
            String[] datas = { brief, circleId };
            update(UPDATE_CIRCLE_BRIEF, datas);

        }
    }

    /**
     * Skips the update unless admin id, admin name and circle id are all non-empty, so an admin
     * can be set or replaced here but never cleared.
     */
    public void modifyAdmin(String adminId, String adminName, String circleId) {
        if (!Validators.isEmpty(adminId) && !Validators.isEmpty(adminName) && !Validators.isEmpty(circleId)) {
            String[] datas = { adminId, adminName, circleId };
            update(UPDATE_CIRCLE_ADMIN, datas);
        }
    }

    /**
     * The int is bound as its decimal text, e.g. 1 becomes "1", because update takes a String
     * array; modifyIn and updateMemberNum do the same.
     */
    public void modifyAuditEnable(int auditEnable, String circleId) {
        if (!Validators.isEmpty(circleId)) {
            String[] datas = { String.valueOf(auditEnable), circleId };
            update(UPDATE_CIRCLE_AUDIT_ENABLE, datas);
        }
    }

    public void modifyIn(int isIn, String circleId, String ownerId) {
        if (!Validators.isEmpty(circleId) && !Validators.isEmpty(ownerId)) {
            String[] datas = { String.valueOf(isIn), circleId, ownerId };
            update(UPDATE_CIRCLE_IN, datas);
        }
    }

    /**
     * Deletes this circle's row for every owner, unlike removeDetailByOwnerId, which removes one
     * owner's copy and is what addCircleInfo uses before inserting.
     */
    public void removeDetailById(String circleId) {
        if (!Validators.isEmpty(circleId)) {
            delete("circle_info", "id=?", new String[] { circleId });
        }
    }

    public void removeDetailByOwnerId(String ownerUserId, String circleId) {
        if (!Validators.isEmpty(ownerUserId) && !Validators.isEmpty(circleId)) {
            delete("circle_info", "owner_user_id=? AND id=?", new String[] { ownerUserId, circleId });
        }
    }

    public void updateMemberNum(int memberNum, String circleId) {
        if (!Validators.isEmpty(circleId)) {
            String[] datas = { String.valueOf(memberNum), circleId };
            update(UPDATE_CIRCLE_MEMBER_NUM, datas);
        }
    }

}
