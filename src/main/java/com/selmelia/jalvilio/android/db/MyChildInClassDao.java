/*
 * Keeps each child's class memberships in my_child_in_class, one row per owner, child and class.
 * Rows are added singly or in a batch through one INSERT and read back for an owner and child
 * pair. They are removed either for the whole child or for one class of that child.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.MyChildInClass;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyChildInClassDao extends BasicDao2 {

	private static final String FIND_ONE_CHILD__INCLASS = "SELECT * FROM my_child_in_class WHERE owner_user_id=? AND child_id=?";
	private static final String INSERT_ONE_CHILD__INCLASS = "INSERT INTO my_child_in_class(child_id,class_id,class_name,owner_user_id) VALUES(?,?,?,?)";
	private static final String UPDATE_ONE_CHILD__INCLASS = "UPDATE my_child_in_class SET SHOW_NAME =? WHERE OWNER_USER_ID=? AND USER_ID =?";

	private static final String DELETE_ONE_CHILD__INCLASS = "DELETE FROM my_child_in_class WHERE owner_user_id=? AND child_id=?";
	private static final String DELETE_ONE_CLASS__INCLASS = "DELETE FROM my_child_in_class WHERE owner_user_id=? AND child_id=? AND class_id=?";

	public List<MyChildInClass> getAllChildClass(String ownerUserId, String childId) {
		// Returns every class row of the child under that owner. The mapper reads columns by name,
		// so the column order that SELECT * produces does not matter.
		return query(FIND_ONE_CHILD__INCLASS, new String[] { ownerUserId, childId }, multiRowMapper);
	}

	/**
	 * Removes all class rows of the child at once, whereas removeOneChildClass also matches
	 * class_id and leaves the other classes in place.
	 */
	public void removeAllChildClass(String ownerUserId, String childId) {
		update(DELETE_ONE_CHILD__INCLASS, new Object[] { ownerUserId, childId });
	}

	public void removeOneChildClass(String ownerUserId, String childId, String classId) {
		update(DELETE_ONE_CLASS__INCLASS, new Object[] { ownerUserId, childId, classId });
	}

	/**
	 * Arguments follow the INSERT column order: child_id, class_id, class_name, owner_user_id.
	 */
	public void addOneChildClass(String childId, String classId, String className, String ownerUserId) {
		update(INSERT_ONE_CHILD__INCLASS, new Object[] { childId, classId, className, ownerUserId });
	}

	/**
	 * Builds one array per entity in that same column order and submits them all with a single
	 * updateBatch call. A list that Validators.isEmpty reports empty writes nothing.
	 */
	public void batchAddChildClass(List<MyChildInClass> classInfoList) {
		if (!Validators.isEmpty(classInfoList)) {
			List<Object[]> datasList = new ArrayList<Object[]>();
			for (MyChildInClass classInfo : classInfoList) {
				Object[] datas = { classInfo.getChildId(), classInfo.getClassId(), classInfo.getClassName(), classInfo.getOwnerUserId() };
				datasList.add(datas);
			}
			updateBatch(INSERT_ONE_CHILD__INCLASS, datasList);
		}
	}

	private MultiRowMapper<MyChildInClass> multiRowMapper = new MultiRowMapper<MyChildInClass>() {

		@Override
		public MyChildInClass mapRow(Cursor rs, int rowNum) throws SQLException {
			MyChildInClass classInfo = new MyChildInClass();
			classInfo.setChildId(rs.getString(rs.getColumnIndex("child_id")));
			classInfo.setClassId(rs.getString(rs.getColumnIndex("class_id")));
			classInfo.setClassName(rs.getString(rs.getColumnIndex("class_name")));
			classInfo.setOwnerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
			return classInfo;
		}
	};
}
