/*
 * Stores and edits per-owner class detail rows in the clazz_info table, and every statement here
 * keys a row by the pair owner_user_id and class_id. Writes go through the inherited update or
 * updateBatch, with positional arguments in the order of the SQL placeholders. Reads go through
 * query with the shared row mapper, which turns each cursor row back into a MyClazzInfo. The two
 * boolean flags are written as 1 or 0, and they read back as true only when the stored integer
 * equals 1. No method here checks for an existing row before inserting.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.MyClazzInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程
 * @Package com.selmelia.jalvilio.android.db
 * 
 */
public class MyClazzInfoDao extends BasicDao2{
    /**
     * Fifteen columns and fifteen placeholders. Both addOneClassInfo and batchAddOneClassInfo
     * build their argument arrays in exactly this column order, so adding or reordering a column
     * means changing all three places together.
     */
    private static final String INSERT_ONE_CLASS__INFO = "INSERT INTO clazz_info(owner_user_id,class_id,class_name,class_head,"
                                                         +"school_id,invite_code,is_need_audit,has_joined,head_teacher_id,head_teacher_name,my_subject,group_user_num,group_create_type,brief,version) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String FIND_ONE_CLASS__INFO = "SELECT * FROM clazz_info WHERE owner_user_id=? AND class_id=?";

    private static final String DELETE_ONE_CLASS__INFO = "DELETE FROM clazz_info WHERE owner_user_id=? AND class_id=?";

    private static final String UPDATE_ONE_CLASS__NAME = "UPDATE clazz_info SET class_name =? WHERE owner_user_id=? AND class_id =?";

    private static final String UPDATE_ONE_CLASS__SUBJECT = "UPDATE clazz_info SET my_subject =? WHERE owner_user_id=? AND class_id =?";

    private static final String UPDATE_ONE_CLASS__GROUP_USER_NUM = "UPDATE clazz_info SET group_user_num =? WHERE owner_user_id=? AND class_id =?";

    /**
     * Sets two columns at once, so transferHeadTeacher binds four arguments: teacher id, teacher
     * name, then the owner and class keys.
     */
    private static final String UPDATE_ONE_CLASS__HEADTEACHER = "UPDATE clazz_info SET head_teacher_id =?,head_teacher_name=? WHERE owner_user_id=? AND class_id =?";

    private static final String UPDATE_ONE_CLASS__BRIEF = "UPDATE clazz_info SET brief =? WHERE owner_user_id=? AND class_id =?";

    /**
     * Shared by getOneClassInfo. Columns are looked up by name, so the column order that SELECT *
     * returns does not matter, but every name used below must exist in the table.
     */
    private MultiRowMapper<MyClazzInfo> multiRowMapper = new MultiRowMapper<MyClazzInfo>() {

        @Override
        public MyClazzInfo mapRow(Cursor rs, int i) throws SQLException {
            MyClazzInfo clazzInfo = new MyClazzInfo();
            clazzInfo.setOwnerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
            clazzInfo.setClassId(rs.getString(rs.getColumnIndex("class_id")));
            clazzInfo.setClassName(rs.getString(rs.getColumnIndex("class_name")));
            clazzInfo.setClassHead(rs.getString(rs.getColumnIndex("class_head")));
            clazzInfo.setSchoolId(rs.getString(rs.getColumnIndex("school_id")));
            clazzInfo.setInviteCode(rs.getString(rs.getColumnIndex("invite_code")));
            // Any stored value other than 1 maps to false; this mirrors the 1 or 0 written by the
            // two insert methods.
            clazzInfo.setNeedAudit(rs.getInt(rs.getColumnIndex("is_need_audit")) == 1);
            clazzInfo.setHasJoined(rs.getInt(rs.getColumnIndex("has_joined")) == 1);
            clazzInfo.setHeadTeacherId(rs.getString(rs.getColumnIndex("head_teacher_id")));
            clazzInfo.setHeadTeacherName(rs.getString(rs.getColumnIndex("head_teacher_name")));
            clazzInfo.setSubjectCode(rs.getString(rs.getColumnIndex("my_subject")));
            clazzInfo.setGroupUserNum(rs.getInt(rs.getColumnIndex("group_user_num")));
            clazzInfo.setGroupCreateType(rs.getInt(rs.getColumnIndex("group_create_type")));
            clazzInfo.setBrief(rs.getString(rs.getColumnIndex("brief")));
            clazzInfo.setVersion(rs.getString(rs.getColumnIndex("version")));
            return clazzInfo;
        }

    };

    /**
     * 重命名班级名称
     * @param newName
     * @param ownerUserId
     * @param classId
     */
    public void renameOneClassName(String newName, String ownerUserId, String classId){
        // The new value is bound first, then owner and class id, because SET comes before WHERE in
        // the statement; the other single-column updates below follow the same pattern.
        update(UPDATE_ONE_CLASS__NAME, new Object[] {newName, ownerUserId, classId});
    }

    /**
     * 重新设置教学科目
     * @param newSubjectCode
     * @param ownerUserId
     * @param classId
     */
    public void rechoseClassSubject(String newSubjectCode, String ownerUserId, String classId){
        update(UPDATE_ONE_CLASS__SUBJECT, new Object[] {newSubjectCode, ownerUserId, classId});
    }

    /**
     * 更新班级人数
     * @param newNum
     * @param ownerUserId
     * @param classId
     */
    public void updateClassUserNum(String newNum, String ownerUserId, String classId){
        // The count arrives as text and is bound as given; the mapper reads the column back with
        // getInt.
        update(UPDATE_ONE_CLASS__GROUP_USER_NUM, new Object[] {newNum, ownerUserId, classId});
    }

    /**
     * 班主任转让
     * @param teacherId
     * @param teacherName
     * @param ownerUserId
     * @param classId
     */
    public void transferHeadTeacher(String teacherId, String teacherName, String ownerUserId, String classId){
        update(UPDATE_ONE_CLASS__HEADTEACHER, new Object[] {teacherId, teacherName, ownerUserId, classId});
    }

    /**
     * 更新简介
     * @param newBrief
     * @param ownerUserId
     * @param classId
     */
    public void renameClassBrief(String newBrief, String ownerUserId, String classId){
        update(UPDATE_ONE_CLASS__BRIEF, new Object[] {newBrief, ownerUserId, classId});
    }

    /**
     * 获取集合中得到到某个班级的班级信息，不考虑是否全局唯一
     * @param ownerUserId
     * @param classId
     */
    public List<MyClazzInfo> getOneClassInfo(String ownerUserId, String classId){
        // Arguments go in as a String array here, whereas the write methods use Object arrays; the
        // mapper builds one MyClazzInfo per matched row.
        return query(FIND_ONE_CLASS__INFO, new String[] {ownerUserId, classId}, multiRowMapper);
    }

    /**
     * 移除某条班级信息
     * @param ownerUserId
     * @param classId
     */
    public void removeOneClassInfo(String ownerUserId, String classId){
        // The delete runs through the same update call as the writes and matches both key columns,
        // so the owner's other classes remain.
        update(DELETE_ONE_CLASS__INFO, new Object[] {ownerUserId, classId});
    }

    /**
     * 添加一条班级信息纪录
     * 
     * @param info
     */
    public void addOneClassInfo(MyClazzInfo info){
        // Booleans become 1 or 0 so the mapper's == 1 check reads them back. A repeat insert of
        // the same owner and class pair is not checked here, so a later getOneClassInfo may return
        // several rows.
        update(INSERT_ONE_CLASS__INFO, new Object[] {info.getOwnerUserId(), info.getClassId(), info.getClassName(),
                info.getClassHead(), info.getSchoolId(), info.getInviteCode(),
                (info.isNeedAudit() ? 1 : 0), (info.isHasJoined() ? 1 : 0), info.getHeadTeacherId(),
                info.getHeadTeacherName(), info.getSubjectCode(), info.getGroupUserNum(), info.getGroupCreateType(), info.getBrief(), info.getVersion()});
    }

    /**
     * 添加多班级信息
     * 
     * @param classInfoList
     */
    public void batchAddOneClassInfo(List<MyClazzInfo> classInfoList){
        // An empty list skips the batch call altogether, so nothing reaches the database.
        if (!Validators.isEmpty(classInfoList)) {
            List<Object[]> datasList = new ArrayList<Object[]>();
            for (MyClazzInfo info : classInfoList) {
                // Slot i of this array binds placeholder i+1 of the INSERT, so the order below
                // must match the column list; for example, datas[6] is is_need_audit and datas[11]
                // is group_user_num.
                Object[] datas = new Object[15];
                datas[0] = info.getOwnerUserId();
                datas[1] = info.getClassId();
                datas[2] = info.getClassName();
                datas[3] = info.getClassHead();
                datas[4] = info.getSchoolId();
                datas[5] = info.getInviteCode();
                datas[6] = (info.isNeedAudit() ? 1 : 0);
                datas[7] = (info.isHasJoined() ? 1 : 0);
                datas[8] = info.getHeadTeacherId();
                datas[9] = info.getHeadTeacherName();
                datas[10] = info.getSubjectCode();
                datas[11] = info.getGroupUserNum();
                datas[12] = info.getGroupCreateType();
                datas[13] = info.getBrief();
                datas[14] = info.getVersion();
                datasList.add(datas);
            }

            // All rows are handed over in one updateBatch call after the loop, using the same
            // INSERT as the single-row method.
            updateBatch(INSERT_ONE_CLASS__INFO, datasList);
        }
    }
}
