/*
 * Reads and writes rows of the CONTACT_SCHOOL_MEMBER table through the query, update and
 * updateBatch calls inherited from BasicDao2, keyed by owner user id, school id and department id.
 * Reads turn cursor rows into ContactSchoolMember objects through a shared mapper that turns the
 * integer HAS_CHILD and HAS_REMARK columns into booleans, while the keyword search uses its own
 * lighter mapper. Writes come from three sources (member entities, Department lists and EtohUser
 * lists), and each is flattened into nine-value rows for one insert statement whose column order
 * every builder must match. None of the insert methods deletes first; rows for one department are
 * cleared only by removeOneDept.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.ContactSchoolMember;
import com.selmelia.jalvilio.android.entity.Department;
import com.selmelia.jalvilio.android.entity.EtohUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactSchoolMemberDao extends BasicDao2 {
    /**
     * Both selects bind HAS_CHILD as a string argument, so callers pass the flag as text that must
     * match the 1 or 0 the batch inserts store.
     */
    private static final String         FIND_ALL_SCHOOL_MEMBER_LIST  = "SELECT * FROM CONTACT_SCHOOL_MEMBER WHERE OWNER_USER_ID=? AND SCHOOL_ID=? AND HAS_CHILD=?";
    private static final String         FIND_ONE_SCHOOL_TYPE_LIST    = "SELECT * FROM CONTACT_SCHOOL_MEMBER WHERE OWNER_USER_ID=? AND SCHOOL_ID=? AND DEPT_ID=? AND HAS_CHILD=?";
    private static final String         DELETE_ONE_SCHOOL_TYPE_MEMBER = "DELETE FROM CONTACT_SCHOOL_MEMBER WHERE OWNER_USER_ID=? AND SCHOOL_ID=? AND DEPT_ID=?";
    /**
     * This column list fixes the index layout of every nine-value row built below: owner, school,
     * dept, item id, item name, head URL, child flag, show name, remark flag.
     */
    private static final String         INSERT_ONE_SCHOOL_TYPE_MEMBER = "INSERT INTO CONTACT_SCHOOL_MEMBER(OWNER_USER_ID,SCHOOL_ID,DEPT_ID,ITEM_ID,ITEM_NAME,HEAD_URL,HAS_CHILD,SHOW_NAME,HAS_REMARK) VALUES(?,?,?,?,?,?,?,?,?)";
    /**
     * Matches on item id under the owner with no school or dept filter, so one call changes every
     * row holding that member, whichever department it sits under.
     */
    private static final String         UPDATE_ONE_MEMBER_SHOWNAME = "UPDATE CONTACT_SCHOOL_MEMBER SET SHOW_NAME =? WHERE OWNER_USER_ID=? AND ITEM_ID =?";
    /**
     * DISTINCT over only these four columns collapses copies of a member stored under several
     * departments into one result row when all four values agree; SqlCreator appends the WHERE
     * clauses.
     */
    private static final String         FIND_SCHOOL_MEMBER_FOR_SEARCH = "SELECT DISTINCT ITEM_ID,ITEM_NAME,HEAD_URL,SHOW_NAME FROM CONTACT_SCHOOL_MEMBER";
    /**
     * Matches DEPT_ID rather than ITEM_ID, so it sets the icon on every row filed under that
     * department id.
     */
    private static final String         UPDATE_ONE_MEMBER_ICON = "UPDATE CONTACT_SCHOOL_MEMBER SET HEAD_URL =? WHERE OWNER_USER_ID=? AND DEPT_ID =?";
    
    /**
     * Shared by the two list queries; it looks columns up by name on each row, so it relies on
     * SELECT * returning all nine columns.
     */
    private MultiRowMapper<ContactSchoolMember> multiRowMapper = new MultiRowMapper<ContactSchoolMember>() {
        @Override
        public ContactSchoolMember mapRow(Cursor rs, int rowNum) throws SQLException {
            ContactSchoolMember schoolMember = new ContactSchoolMember();
            schoolMember.setOwnerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
            schoolMember.setSchoolId(rs.getString(rs.getColumnIndex("school_id")));
            schoolMember.setDeptId(rs.getString(rs.getColumnIndex("dept_id")));
            schoolMember.setItemId(rs.getString(rs.getColumnIndex("item_id")));
            schoolMember.setItemName(rs.getString(rs.getColumnIndex("item_name")));
            schoolMember.setHeadUrl(rs.getString(rs.getColumnIndex("head_url")));
            
            // Any non-zero stored value maps to true, so the 1 written by the batch inserts reads
            // back as true and 0 as false.
            schoolMember.setHasChild(rs.getInt(rs.getColumnIndex("has_child")) != 0);
            schoolMember.setShowName(rs.getString(rs.getColumnIndex("show_name")));
            schoolMember.setHasRemark(rs.getInt(rs.getColumnIndex("has_remark")) != 0);
            return schoolMember;
        }
    };
    
    /**
     * 获取一部门的成员详情
     * @param ownerUserId
     * @param schoolId
     * @param deptId
     * @param has_child
     * @return
     */
    public List<ContactSchoolMember> getOneSchoolTypeList(String ownerUserId,
            String schoolId, String deptId, String has_child) {
        // Arguments bind in placeholder order: owner, school, dept, then the child flag as text.
        return this.query(FIND_ONE_SCHOOL_TYPE_LIST, new String[] { ownerUserId,
                schoolId, deptId, has_child }, multiRowMapper);
    }
    
    /**
     * 获取一所学校的所有成员情况
     * @param ownerUserId
     * @param schoolId
     * @param has_child
     * @return
     */
    public List<ContactSchoolMember> getAllSchoolMemberList(
            String ownerUserId, String schoolId, String has_child) {
        return this.query(FIND_ALL_SCHOOL_MEMBER_LIST, new String[] {
                ownerUserId, schoolId, has_child }, multiRowMapper);
    }
    
    /**
     * 查询学校成员
     * @param ownerUserId
     * @param schoolId
     * @param keyWord
     * @return
     */
    public List<ContactSchoolMember> findSchoolMemberByKey(String ownerUserId,String schoolId,String keyWord){

        // A null or empty argument skips the query entirely and returns an empty list, rather than
        // matching all rows.
        if (!TextUtils.isEmpty(ownerUserId) && !TextUtils.isEmpty(schoolId) && !TextUtils.isEmpty(keyWord)) {

            SqlCreator sc = new SqlCreator(FIND_SCHOOL_MEMBER_FOR_SEARCH, false);
            sc.and("owner_user_id = ?", ownerUserId, true);
            sc.and("school_id = ?", schoolId, true);
            // Wrapping the keyword in % makes a substring match on SHOW_NAME, e.g. "li" becomes
            // "%li%" and matches any show name containing li; any % or _ typed by the user also
            // acts as a wildcard, and ITEM_NAME is not searched.
            sc.and("show_name like ?", "%" + keyWord + "%", true);

            
            // This mapper reads only the four selected columns, so the returned members carry no
            // owner, school, dept or flag values.
            return query(sc.getSQL(),sc.getArgs(),new MultiRowMapper<ContactSchoolMember>() {
                @Override
                public ContactSchoolMember mapRow(Cursor rs, int rowNum) throws SQLException {
                    ContactSchoolMember member = new ContactSchoolMember();
                    member.setItemId(rs.getString(rs.getColumnIndex("item_id")));
                    member.setItemName(rs.getString(rs.getColumnIndex("item_name")));
                    member.setHeadUrl(rs.getString(rs.getColumnIndex("head_url")));
                    member.setShowName(rs.getString(rs.getColumnIndex("show_name")));
                    return member;
                }
            });
        }
		// Collections.emptyList is immutable, so callers that add to this result get
		// UnsupportedOperationException.
		return Collections.emptyList();
    }

    /**
     * 
     * @Title: batchAddOneDept
     * @Description: 批量保存成员列表
     * @param schoolMemberList
     */
    public void batchAddOneDept(List<ContactSchoolMember> schoolMemberList) {
        // An empty list writes nothing and skips the batch call.
        if (!Validators.isEmpty(schoolMemberList)) {

            List<Object[]> datasList = new ArrayList<Object[]>();
            for (ContactSchoolMember schoolMember : schoolMemberList) {
                // Indexes follow the INSERT column list; booleans are written as 1 or 0 so the
                // shared mapper's non-zero test restores them unchanged.
                Object[] datas = new Object[9];
                datas[0] = schoolMember.getOwnerUserId();
                datas[1] = schoolMember.getSchoolId();
                datas[2] = schoolMember.getDeptId();
                datas[3] = schoolMember.getItemId();
                datas[4] = schoolMember.getItemName();
                datas[5] = schoolMember.getHeadUrl();
                datas[6] = (schoolMember.isHasChild() ? 1 : 0);
                datas[7] = schoolMember.getShowName();
                datas[8] = (schoolMember.isHasRemark() ? 1 : 0);

                datasList.add(datas);
            }

            // All rows of the list go through one updateBatch call with the same insert statement.
            this.updateBatch(INSERT_ONE_SCHOOL_TYPE_MEMBER, datasList);
        }
    }
    
    /**
     * 
     * @Title: batchAddDept
     * @Description: 批量添加成员列表
     * @param depts
     * @param userId
     * @param schoolId
     * @param deptId
     */
    public void batchAddDept(List<Department> depts,String userId,String schoolId,String deptId) {
        if (!Validators.isEmpty(depts)) {
            
            List<Object[]> datasList = new ArrayList<Object[]>();
            for (Department dept : depts) {
                // Each department becomes a child row under deptId: its own id fills ITEM_ID, head
                // URL and show name are empty strings, HAS_CHILD is 1 and HAS_REMARK 0, so
                // getOneSchoolTypeList with has_child "1" and the parent deptId returns it.
                Object[] datas = new Object[] { userId, schoolId, deptId, dept.getDeptId(), dept.getDeptName(), "", 1,"",0};
                datasList.add(datas);
            }
            this.updateBatch(INSERT_ONE_SCHOOL_TYPE_MEMBER, datasList);
        }
    }
    
    /**
     * 
     * @Title: batchAddUsers
     * @Description: 批量添加成员列表
     * @param users
     * @param userId
     * @param schoolId
     * @param deptId
     */
    public void batchAddUsers(List<EtohUser> users,String userId,String schoolId,String deptId) {
        if (!Validators.isEmpty(users)) {
            
            List<Object[]> datasList = new ArrayList<Object[]>();
            for (EtohUser user : users) {
                // Users are stored as leaf rows with HAS_CHILD 0 and HAS_REMARK 0, keeping each
                // user's id, name, icon URL and show name as given.
                Object[] datas = new Object[] { userId, schoolId, deptId, user.getUserId(), user.getName(), user.getHeadIconUrl(), 0,user.getShowName(),0};
                datasList.add(datas);
            }
            
            this.updateBatch(INSERT_ONE_SCHOOL_TYPE_MEMBER, datasList);
        }
    }
    
    /**
     * 
     * @Title: removeOneDept
     * @Description: 删除一个部门
     * @param ownerUserId
     * @param schoolId
     * @param deptId
     */
    public void removeOneDept(String ownerUserId, String schoolId,
            String deptId) {
        // Deletes every row whose DEPT_ID equals deptId, both sub-department and user rows, but
        // not the rows filed under those sub-departments' own ids.
        this.update(DELETE_ONE_SCHOOL_TYPE_MEMBER, new Object[] { ownerUserId,
                schoolId, deptId });
    }
    
    /**
     * 
     * @Title: updateOneUserShowName
     * @Description: 更新一个用户的显示字段
     * @param ownerUserId
     * @param userId
     * @param showName
     */
    public void updateOneUserShowName(String ownerUserId, String userId,
            String showName) {
        // Bind order follows the SQL: new show name first, then owner and member item id.
        this.update(UPDATE_ONE_MEMBER_SHOWNAME, new String[] { showName,
                ownerUserId, userId });
    }
    
    /**
     * 
     * @Title: batchupdateUsersShowName
     * @Description: 批量清空本通讯录用户的show_name
     * @param ownerUserId
     * @param ids
     */
    public void batchupdateUsersShowName(String ownerUserId, List<String> ids){
    	// Each id gets an empty show name; the batch still runs for an empty list, and a null list
    	// throws NullPointerException in the loop.
    	List<Object[]> value=new ArrayList<Object[]>();
        for (String id : ids) {
            // A String[] is assignable to Object[] because Java arrays are covariant, so it fits
            // the batch argument list.
            Object[] datas = new String[] { "", ownerUserId, id };
            value.add(datas);
        }
        
        this.updateBatch(UPDATE_ONE_MEMBER_SHOWNAME, value);
    }
    


}
