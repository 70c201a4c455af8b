/*
 * Keeps a per-owner list of classes in clazz_list, holding only the class id, head image, name and
 * owner. Reads return every row for an owner sorted by class_name through a shared mapper.
 * Inserts, renames and deletes pass positional arguments to the inherited update or updateBatch,
 * reordered where needed to fit each statement's placeholders.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.MyClazzList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程
 * @Package com.selmelia.jalvilio.android.db
 * 
 */
public class MyClazzListDao extends BasicDao2{
    /**
     * The column order here is class_id, class_head, class_name, owner_user_id, which differs from
     * the parameter order of addOneClassList; both insert methods reorder their values to match
     * it.
     */
    private static final String INSERT_ONE_CLASS__LIST = "INSERT INTO clazz_list(class_id,class_head,class_name,owner_user_id) VALUES(?,?,?,?)";

    private static final String FIND_ONE_CLASS__LIST = "SELECT * FROM clazz_list WHERE owner_user_id=? order by class_name";

    private static final String DELETE_ALL_CLASS__LIST = "DELETE FROM clazz_list WHERE owner_user_id=?";

    private static final String DELETE_ONE_CLASS__LIST = "DELETE FROM clazz_list WHERE owner_user_id=? AND class_id=?";

    private static final String UPDATE_ONE_CLASS__NAME = "UPDATE clazz_list SET class_name=? WHERE owner_user_id=? AND class_id=?";
    /**
     * Unlike the other statements, this one filters only on class_id, so every owner's row for
     * that class gets the new head image.
     */
    private static final String UPDATE_ONE_CLASS__ICON = "UPDATE clazz_list SET class_head=? WHERE class_id=?";

    /**
     * Maps by column name, so the four columns can sit in any order in the table.
     */
    private MultiRowMapper<MyClazzList> multiRowMapper = new MultiRowMapper<MyClazzList>() {
        @Override
        public MyClazzList mapRow(Cursor rs, int i) throws SQLException {
            MyClazzList clazzInfo = new MyClazzList();
            clazzInfo.setClassId(rs.getString(rs.getColumnIndex("class_id")));
            clazzInfo.setClassHead(rs.getString(rs.getColumnIndex("class_head")));
            clazzInfo.setClassName(rs.getString(rs.getColumnIndex("class_name")));
            clazzInfo.setOwnerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
            return clazzInfo;
        }
    };

    
    /**
     * 修改班级头像
     * @param classId
     * @param url
     */
    public void updateOneClassIcon(String classId,String url){
        // Arguments are url then classId because SET comes before WHERE, which is the reverse of
        // this method's parameter order.
        update(UPDATE_ONE_CLASS__ICON, new Object[] {url,classId});
    }
    /**
     * 更新班级名称
     * @param newName
     * @param ownerUserId
     * @param classId
     */
    public void rameOneClassName(String newName, String ownerUserId, String classId){
        update(UPDATE_ONE_CLASS__NAME, new Object[] {newName, ownerUserId, classId});
    }

    /**
     * 获取所有的班级列表
     * 
     * @param ownerUserId
     * @return
     */
    public List<MyClazzList> getAllClassList(String ownerUserId){
        // Rows come back ordered by class_name through the ORDER BY in the statement.
        return query(FIND_ONE_CLASS__LIST, new String[] {ownerUserId}, multiRowMapper);
    }

    /**
     * 删除所有班级列表
     * 
     * @param ownerUserId
     */
    public void removeAllClassList(String ownerUserId){
        // Removes every row of this owner in one statement; rows of other owners stay.
        update(DELETE_ALL_CLASS__LIST, new Object[] {ownerUserId});
    }

    /**
     * 删除一条班级列表纪录
     * 
     * @param ownerUserId
     * @param classId
     */
    public void removeOneClassList(String ownerUserId, String classId){
        update(DELETE_ONE_CLASS__LIST, new Object[] {ownerUserId, classId});
    }
    
    /**
     * 添加一条班级
     * 
     * @param ownerUserId
     * @param classId
     * @param className
     * @param classHead
     */
    public void addOneClassList(String ownerUserId,String classId, String className, String classHead){
        // Parameters arrive owner first but are bound as class_id, class_head, class_name,
        // owner_user_id to match the INSERT column list.
        update(INSERT_ONE_CLASS__LIST, new Object[] {classId, classHead, className, ownerUserId});
    }


    /**
     * 批量增加班级
     * @param classInfoList
     */
    public void batchAddOneClassList(List<MyClazzList> classInfoList){
        if (!Validators.isEmpty(classInfoList)) {
            List<Object[]> datasList = new ArrayList<Object[]>();
            for (MyClazzList info : classInfoList) {
                // Four slots, filled in the INSERT's column order; an empty list never reaches
                // this loop and makes no database call.
                Object[] datas = new Object[4];
                datas[0] = info.getClassId();
                datas[1] = info.getClassHead();
                datas[2] = info.getClassName();
                datas[3] = info.getOwnerUserId();
                datasList.add(datas);
            }
            updateBatch(INSERT_ONE_CLASS__LIST, datasList);
        }
    }

}
