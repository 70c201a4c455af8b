/*
 * Holds each owner's list of children in child_list, with an id, name and head image URL per row.
 * Entries are inserted singly or in a batch, listed for an owner sorted by name, renamed or
 * deleted by owner and id, and cleared per owner. The head image update is keyed by id alone.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.MyChildList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyChildListDao extends BasicDao2{

	private static final String FIND__CHILD__LIST = "SELECT * FROM child_list WHERE owner_user_id=? order by name";
	private static final String INSERT__CHILD__LIST = "INSERT INTO child_list(id,name,head_icon_url,owner_user_id) VALUES(?,?,?,?)";
	private static final String UPDATE_ONE_CHILD__NAME = "UPDATE child_list SET name =? WHERE owner_user_id=? AND id =?";
	private static final String UPDATE_ONE_CHILD__HEAD = "UPDATE child_list SET head_icon_url =? WHERE id =?";

	private static final String DELETE_ALL_CHILD__LIST = "DELETE FROM child_list WHERE owner_user_id=?";
	private static final String DELETE_ONE_CHILD__LIST = "DELETE FROM child_list WHERE owner_user_id=? AND id=?";
	
	/**
	 * The array holds the new URL first and then the child id, because that is the placeholder
	 * order of UPDATE_ONE_CHILD__HEAD, which differs from the parameter order. The statement
	 * matches on id without owner_user_id, so every owner's row for that child gets the new URL.
	 */
	public void updateOneChildHeadIcon(String childId,String newHeadUrl) {
		update(UPDATE_ONE_CHILD__HEAD, new Object[] { newHeadUrl, childId});
	}
	
	public void renameOneChildName(String newChildName, String ownerId, String childId) {
		update(UPDATE_ONE_CHILD__NAME, new Object[] { newChildName, ownerId, childId});
	}
	
	/**
	 * Sorted by the name column in ascending order.
	 */
	public List<MyChildList> getAllChildList(String ownerId) {
		return query(FIND__CHILD__LIST, new String[] { ownerId }, multiRowMapper);
	}
	
	public void removeAllChildList(String ownerUserId) {
		update(DELETE_ALL_CHILD__LIST, new Object[] { ownerUserId });
	}
	
	public void removeOneChildList(String ownerUserId, String childId) {
		update(DELETE_ONE_CHILD__LIST, new Object[] { ownerUserId, childId });
	}

	public void addOneChildList(String childId, String childName, String childHeadUrl, String ownerUserId) {
		update(INSERT__CHILD__LIST, new Object[] { childId, childName, childHeadUrl, ownerUserId });
	}

	/**
	 * Each entity becomes id, name, head URL and owner in INSERT column order, and all arrays go
	 * out in one updateBatch call. Nothing is written when Validators.isEmpty reports the list
	 * empty.
	 */
	public void batchAddOneChildList(List<MyChildList> classInfoList) {
		if (!Validators.isEmpty(classInfoList)) {
			List<Object[]> datasList = new ArrayList<Object[]>();
			for (MyChildList classInfo : classInfoList) {
				Object[] datas = { classInfo.getChildId(), classInfo.getChildName(), classInfo.getHeadIconUrl(),
				        classInfo.getOwnerUserId()};
				datasList.add(datas);
			}
			updateBatch(INSERT__CHILD__LIST, datasList);
		}
	}

	private MultiRowMapper<MyChildList> multiRowMapper = new MultiRowMapper<MyChildList>() {

		@Override
		public MyChildList mapRow(Cursor rs, int rowNum) throws SQLException {
			MyChildList child = new MyChildList();
			// The id column becomes childId and the name column becomes childName on the entity.
			child.setChildId(rs.getString(rs.getColumnIndex("id")));
			child.setChildName(rs.getString(rs.getColumnIndex("name")));
			child.setHeadIconUrl(rs.getString(rs.getColumnIndex("head_icon_url")));
			child.setOwnerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
			return child;
		}
	};
}
