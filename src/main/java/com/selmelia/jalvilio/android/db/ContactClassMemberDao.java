/*
 * Mirrors each owner's class contact list in contact_class_member, where a row pairs an
 * owner_user_id and class_id with a member user_id, an owner_type and display data. One shared
 * mapper turns rows into ContactClassMember objects, reading the has_remark and has_login integer
 * flags as booleans. batchAddOneClassType writes those flags back as 1 or 0, in the same
 * eleven-column order as the INSERT. Readers filter by owner and class, and optionally by type or
 * by a show_name substring. The updaters rewrite show_name for one owner and member, or
 * head_icon_url for a member across all owners' rows.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.ContactClassMember;
import com.selmelia.jalvilio.android.enums.UserType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactClassMemberDao extends BasicDao2 {
	/**
	 * Sorted by is_headmaster descending, so rows with the larger value come first, such as 1
	 * before 0.
	 */
	private static final String FIND_ONE_CLASS__TYPE_LIST = "SELECT * FROM contact_class_member WHERE owner_user_id=? AND class_id=? AND owner_type=? order by is_headmaster desc";
	/**
	 * There are eleven positional placeholders, and batchAddOneClassType fills datas[0] to
	 * datas[10] in exactly this column order.
	 */
	private static final String INSERT_ONE_CLASS__TYPE_MEMBER = "INSERT INTO contact_class_member(owner_user_id,class_id,user_id,owner_type,real_name,show_name,child_name,head_icon_url,has_remark,is_headmaster,has_login) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
	private static final String FIND_ALL_CLASS__MEMBER = "SELECT * FROM contact_class_member WHERE owner_user_id=? AND class_id=?";
	private static final String FIND_CLASS_MEMBER = "SELECT * FROM contact_class_member";
	private static final String DELETE_ONE_CLASS__TYPE_MEMBER = "DELETE FROM contact_class_member WHERE owner_user_id=? AND class_id=? AND owner_type=?";
	/**
	 * The names here are upper case, but SQLite matches table and column names without regard to
	 * case, so this targets the same table.
	 */
	private static final String UPDATE_ONE_MEMBER_SHOWNAME = "UPDATE CONTACT_CLASS_MEMBER SET SHOW_NAME =? WHERE OWNER_USER_ID=? AND USER_ID =?";
	private static final String DELETE_PARENTS_WHEN__STUDENT_REMOVE = "DELETE FROM contact_class_member WHERE child_name=? AND class_id=? AND owner_type=?"; // 班级删除学生后，删除联系人里的家长成员
	/**
	 * Filters on USER_ID alone, so the new icon is written to that member's rows in every owner's
	 * list and class.
	 */
	private static final String UPDATE_ONE_MEMBER_ICON = "UPDATE CONTACT_CLASS_MEMBER SET head_icon_url =? WHERE USER_ID =?";

	/**
	 * The child_name column is read into subInfo, and any non-zero has_remark or has_login value
	 * becomes true.
	 */
	private MultiRowMapper<ContactClassMember> multiRowMapper = new MultiRowMapper<ContactClassMember>() {

		@Override
		public ContactClassMember mapRow(Cursor rs, int rowNum) throws SQLException {
			ContactClassMember member = new ContactClassMember();
			member.setOwnerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
			member.setClassId(rs.getString(rs.getColumnIndex("class_id")));
			member.setUserId(rs.getString(rs.getColumnIndex("user_id")));
			member.setOwnerType(rs.getInt(rs.getColumnIndex("owner_type")));
			member.setRealName(rs.getString(rs.getColumnIndex("real_name")));
			member.setHeadUrl(rs.getString(rs.getColumnIndex("head_icon_url")));
			member.setShowName(rs.getString(rs.getColumnIndex("show_name")));
			member.setSubInfo(rs.getString(rs.getColumnIndex("child_name")));
			member.setHasRemark(rs.getInt(rs.getColumnIndex("has_remark")) == 0 ? false : true);
			member.setIsHeadMaster(rs.getInt(rs.getColumnIndex("is_headmaster")));
			member.setHasLogin(rs.getInt(rs.getColumnIndex("has_login")) == 0 ? false : true);
			return member;
		}
	};

	/**
	 * 删除联系人里的家长成员
	 * 
	 * @param childName
	 *            学生姓名
	 * @param classId
	 */
	public void deleteParentsWhenStudentRemove(String childName, String classId) {
		// The child name must match child_name exactly. For example, a name "Li" matches only
		// parent rows whose child_name is "Li" in that class. The parent type
		// is bound as its numeric value in text form.
		query(DELETE_PARENTS_WHEN__STUDENT_REMOVE, new String[] { childName, classId, String.valueOf(UserType.PARENT.getValue()) }, multiRowMapper);
	}

	public List<ContactClassMember> getOneClassTypeList(String ownerUserId, String classId, String ownerType) {
		// ownerType is bound as a string, so callers pass the type's numeric value in text form.
		return query(FIND_ONE_CLASS__TYPE_LIST, new String[] { ownerUserId, classId, ownerType }, multiRowMapper);
	}

	public List<ContactClassMember> getAllClassMemberList(String ownerUserId, String classId) {
		return query(FIND_ALL_CLASS__MEMBER, new String[] { ownerUserId, classId }, multiRowMapper);
	}

	public List<ContactClassMember> findClassMemberByKey(String ownerUserId, String classId, String searchKey) {
		// Any empty argument returns an immutable empty list without querying.
		if (TextUtils.isEmpty(ownerUserId) || TextUtils.isEmpty(classId) || TextUtils.isEmpty(searchKey)) {
			return Collections.emptyList();
		}
		SqlCreator sqlCreator = new SqlCreator(FIND_CLASS_MEMBER, false);
		sqlCreator.and("owner_user_id = ?", ownerUserId, true);
		sqlCreator.and("class_id = ?", classId, true);
		// The key is wrapped in % on both sides for a substring match, so the key "an" matches the
		// show_name "Zhang". A percent sign or underscore inside the key also acts as a LIKE
		// wildcard.
		sqlCreator.and("show_name like ?", "%" + searchKey + "%", true);

		return query(sqlCreator.getSQL(), sqlCreator.getArgs(), multiRowMapper);
	}

	public void batchAddOneClassType(List<ContactClassMember> classMemberList) {
		if (Validators.isEmpty(classMemberList)) {
			return;
		}
		List<Object[]> datasList = new ArrayList<Object[]>();
		Object[] datas = null;
		for (ContactClassMember classMember : classMemberList) {
			// A fresh array for each member keeps each batch row separate, with slot order
			// matching INSERT_ONE_CLASS__TYPE_MEMBER.
			datas = new Object[11];
			datas[0] = classMember.getOwnerUserId();
			datas[1] = classMember.getClassId();
			datas[2] = classMember.getUserId();
			datas[3] = classMember.getOwnerType();
			datas[4] = classMember.getRealName();
			datas[5] = classMember.getShowName();
			datas[6] = classMember.getSubInfo();
			datas[7] = classMember.getHeadUrl();
			// Booleans are stored as 1 or 0, the inverse of the mapper's zero check.
			datas[8] = classMember.isHasRemark() ? 1 : 0;
			datas[9] = classMember.getIsHeadMaster();
			datas[10] = classMember.isHasLogin() ? 1 : 0;
			datasList.add(datas);
		}
		updateBatch(INSERT_ONE_CLASS__TYPE_MEMBER, datasList);
	}

	public void removeOneClassTypeByUserId(String userId, String classId, int ownerType) {
		// The userId parameter binds owner_user_id, not the member user_id, so this clears one
		// owner's members of one type in one class.
		update(DELETE_ONE_CLASS__TYPE_MEMBER, new Object[] { userId, classId, ownerType });
	}

	/**
	 * 更新某人在他人通信录中的显示姓名
	 * 
	 * @param ownerUserId
	 *            班级通信录所属人userId
	 * @param userId
	 *            被更新的班级成员userId
	 * @param showName
	 *            新名称
	 */
	public void updateOneUserShowName(String ownerUserId, String userId, String showName) {
		// The binding order is the new name first, then owner and member, matching SET SHOW_NAME
		// followed by the two WHERE placeholders.
		String[] args = new String[] { showName, ownerUserId, userId };
		update(UPDATE_ONE_MEMBER_SHOWNAME, args);
	}

	public void updateOneUserIcon(String userId, String headIconUrl) {
		String[] args = new String[] { headIconUrl, userId };
		update(UPDATE_ONE_MEMBER_ICON, args);
	}

	public void batchupdateUsersShowName(String ownerUserId, List<String> userIds) {
		List<Object[]> value = new ArrayList<Object[]>();
		// showName直接设置为空字符串
		for (String userId : userIds) {
			// Each row reuses the show-name UPDATE, clearing the name for that member in this
			// owner's list only. All rows run in one updateBatch call.
			String[] args = new String[] { "", ownerUserId, userId };
			value.add(args);
		}
		updateBatch(UPDATE_ONE_MEMBER_SHOWNAME, value);
	}
}
