/*
 * Stores and reads class records in the clazz table, with each row tied to a user through user_id.
 * Most writers return without doing anything when a required id is empty. addOrModifyClazz
 * replaces a user's whole set: it first deletes every row for that user, then inserts the given
 * classes, keeping one per id. Both readers build the same SELECT with SqlCreator, add user and id
 * filters, and copy the id, name, user_id and class_icon columns into Clazz objects.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.Clazz;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClazzDaoAdapter extends BasicDao2 {
	/**
	 * This is the shared base query for both readers; SqlCreator appends the filters, so the
	 * string carries no WHERE clause.
	 */
	private static final String FIND_CLAZZ = "SELECT id, name, user_id,class_icon FROM clazz";

	private static final String UPDATE_CLAZZ_ICON = "update clazz set class_icon=? where id=?";

	private static final String UPDATE_CLAZZ_NAME = "update clazz set name=? where id=?";

	public void addOneClazz(Clazz clazz, String userId) {
		if (!Validators.isEmpty(userId) && clazz != null) {
			// The userId argument is handed to toContentValues to build the inserted row's values.
			insert("clazz", null, clazz.toContentValues(userId));
		}
	}

	public void deleteOneClazz(String classId, String userId) {
		if (!Validators.isEmpty(userId) && !Validators.isEmpty(classId)) {
			// A row is deleted only when it has this class id and also belongs to this user.
			delete("clazz", "user_id=? and id=?", new String[] { userId, classId });
		}
	}

	public void updateClazzIcon(String classId, String iconUrl) {
		if (!Validators.isEmpty(classId)) {
			// Only classId is checked, so iconUrl may be empty or null and is bound as given.
			update(UPDATE_CLAZZ_ICON, new String[] { iconUrl, classId });
		}
	}
	
	public void updateClazzName(String classId, String name){
		if (!Validators.isEmpty(classId) && !Validators.isEmpty(name)) {
			update(UPDATE_CLAZZ_NAME, new String[] { name, classId });
		}
	}

	public void addOrModifyClazz(String userId, Clazz... clazzes) {
		// The delete runs before the empty check, so calling with no classes clears all of the
		// user's rows.
		delete("clazz", "user_id=?", new String[] { userId });
		if (clazzes == null || clazzes.length == 0) {
			return;
		}

		// Keying by id collapses duplicates, and the later one wins: ids a, b, a give two inserts,
		// using the second a. Insert order follows the map's iteration order, not the argument
		// order.
		Map<String, Clazz> clazzMap = new HashMap<String, Clazz>();
		for (Clazz item : clazzes) {
			clazzMap.put(item.getId(), item);
		}

		Collection<Clazz> clazzList = clazzMap.values();
		for (Clazz clazz : clazzList) {
			insert("clazz", null, clazz.toContentValues(userId));
		}
	}

	public List<Clazz> getClazzListByUserId(String userId) {
		// Only null returns early; an empty string still runs the query.
		if (userId == null) {
			return Collections.emptyList();
		}
		List<Clazz> clazzList = new ArrayList<Clazz>();

		SqlCreator sqlCreator = new SqlCreator(FIND_CLAZZ, false);
		sqlCreator.and("user_id = ? ", userId, true);
		clazzList = this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<Clazz>() {
			@Override
			public Clazz mapRow(Cursor rs, int rowNum) throws SQLException {
				Clazz schoolInfo = new Clazz();
				schoolInfo.setId(rs.getString(rs.getColumnIndex("id")));
				schoolInfo.setName(rs.getString(rs.getColumnIndex("name")));
				schoolInfo.setUserId(rs.getString(rs.getColumnIndex("user_id")));
				schoolInfo.setClazzIconUrl(rs.getString(rs.getColumnIndex("class_icon")));
				return schoolInfo;
			}

		});
		return clazzList;
	}

	public Clazz getClazzInfo(String userId, String classId) {
		if (classId == null) {
			return null;
		}
		SqlCreator sqlCreator = new SqlCreator(FIND_CLAZZ, false);
		// The flag passed for the user filter is !isEmpty(userId), while the id filter always
		// passes true.
		sqlCreator.and("user_id = ? ", userId, !Validators.isEmpty(userId));
		sqlCreator.and("id = ? ", classId, true);
		// SingleRowMapper maps one row, copying the same four columns as the list reader.
		return this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<Clazz>() {
			@Override
			public Clazz mapRow(Cursor rs) throws SQLException {
				Clazz schoolInfo = new Clazz();
				schoolInfo.setId(rs.getString(rs.getColumnIndex("id")));
				schoolInfo.setName(rs.getString(rs.getColumnIndex("name")));
				schoolInfo.setUserId(rs.getString(rs.getColumnIndex("user_id")));
				schoolInfo.setClazzIconUrl(rs.getString(rs.getColumnIndex("class_icon")));
				return schoolInfo;
			}

		});
	}

}
