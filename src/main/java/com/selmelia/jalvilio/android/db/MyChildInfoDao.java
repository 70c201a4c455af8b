/*
 * Caches each owner's profile details for a child in my_child_info: name, head image, map type,
 * sequence id and relationship. A child's row is created by the batch insert, then edited one
 * field at a time through three single-column UPDATEs keyed by owner_user_id and child_id. Rows
 * are read back through the shared mapper and deleted by the same key pair.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.MyChildInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyChildInfoDao extends BasicDao2{

	private static final String FIND_ONE_CHILD__INFO = "SELECT * FROM my_child_info WHERE owner_user_id=? AND child_id=?";
	private static final String INSERT_ONE_CHILD__INFO = "INSERT INTO my_child_info(owner_user_id,child_id,child_name,child_head,map_type,sequenceId,relationship) VALUES(?,?,?,?,?,?,?)";
	private static final String UPDATE_ONE_CHILD__NAME = "UPDATE my_child_info SET child_name =? WHERE owner_user_id=? AND child_id =?";
	private static final String UPDATE_ONE_CHILD__HEAD = "UPDATE my_child_info SET child_head =? WHERE owner_user_id=? AND child_id =?";
	private static final String UPDATE_ONE_CHILD__RELATION = "UPDATE my_child_info SET relationship =? WHERE owner_user_id=? AND child_id =?";

	private static final String DELETE_ONE_CHILD__INFO = "DELETE FROM my_child_info WHERE owner_user_id=? AND child_id=?";
	
	/**
	 * Each update method passes the new value first, then owner and child, matching the
	 * placeholder order of its UPDATE statement.
	 */
	public void updateChildRelation(String childRelation, String ownerUserId, String childId) {
		update(UPDATE_ONE_CHILD__RELATION, new Object[] { childRelation,ownerUserId, childId });
	}

	/**
	 * Returns a list rather than a single object, so the caller receives every row stored for the
	 * pair, possibly none.
	 */
	public List<MyChildInfo> getOneChildInfo(String ownerUserId,String childId) {
		return query(FIND_ONE_CHILD__INFO, new String[] { ownerUserId, childId }, multiRowMapper);
	}

	public void changeOneChildHead(String head, String ownerUserId, String childId) {
		update(UPDATE_ONE_CHILD__HEAD, new Object[] { head,ownerUserId,childId });
	}
	
	public void renameOneChildName(String newName, String ownerUserId, String childId) {
		update(UPDATE_ONE_CHILD__NAME, new Object[] { newName,ownerUserId,childId });
	}
	
	/**
	 * Deletes the child's row for this owner only; rows for the same child under other owners
	 * stay.
	 */
	public void removeOneChildInfo(String ownerUserId, String childId) {
		update(DELETE_ONE_CHILD__INFO, new Object[] { ownerUserId, childId });
	}

	public void batchAddOneChildInfo(List<MyChildInfo> classInfoList) {
		if (!Validators.isEmpty(classInfoList)) {
			List<Object[]> datasList = new ArrayList<Object[]>();
			for (MyChildInfo classInfo : classInfoList) {
				// Seven values in INSERT column order. getJalvilioCode fills the sequenceId
				// column, and the mapper reads that column back through setJalvilioCode.
				Object[] datas = { classInfo.getOwnerUserId(), classInfo.getChildId(), classInfo.getChildName(),
						classInfo.getChildHead(), classInfo.getMapType(), classInfo.getJalvilioCode(), classInfo.getRelationship()};
				datasList.add(datas);
			}
			updateBatch(INSERT_ONE_CHILD__INFO, datasList);
		}
	}
	
	private MultiRowMapper<MyChildInfo> multiRowMapper = new MultiRowMapper<MyChildInfo>() {

		@Override
		public MyChildInfo mapRow(Cursor rs, int rowNum) throws SQLException {
			MyChildInfo classInfo = new MyChildInfo();
			classInfo.setOwnerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
			classInfo.setChildId(rs.getString(rs.getColumnIndex("child_id")));
			classInfo.setChildName(rs.getString(rs.getColumnIndex("child_name")));
			classInfo.setChildHead(rs.getString(rs.getColumnIndex("child_head")));
			// map_type is read as an int; every other column is read as a string.
			classInfo.setMapType(rs.getInt(rs.getColumnIndex("map_type")));
			classInfo.setJalvilioCode(rs.getString(rs.getColumnIndex("sequenceId")));
			classInfo.setRelationship(rs.getString(rs.getColumnIndex("relationship")));
			return classInfo;
		}
	};
}
