/*
 * Stores the accounts that have signed in, one row per region and username, in the login_user
 * table. Rows are inserted from the entity's own ContentValues and later updated in place by the
 * same region and username pair. They are read back either as a list for one region ordered by
 * modify_time or as a single entry. Both reads share FIND_LOGIN_USER and one row-mapping routine.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.jalvilio.android.entity.LoginUser;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class LoginUserDaoAdapter extends BasicDao2 {
	
	/**
	 * Base SELECT with no WHERE clause; SqlCreator appends the conditions and the ordering.
	 */
	private static final String FIND_LOGIN_USER = "SELECT region_id, username, password, auto_login, " +
			"creation_time, modify_time FROM login_user";
	
	public void addLoginUser(LoginUser u) {
		if (u != null) {
			insert("login_user", null, u.toContentValues());
		}
	}
	
	/**
	 * Only password, auto_login and modify_time change, so creation_time keeps its inserted value.
	 * modify_time is set to the current time, which puts this account first in getLoginUsers.
	 */
	public void modifyLoginUser(LoginUser u) {
		if (u != null) {
			ContentValues values = new ContentValues();
			values.put("password", u.getPassword());
			values.put("auto_login", u.isAutoLogin());
			values.put("modify_time", DateUtils.date2StringBySecond(new Date()));
			update("login_user", values, "region_id=? AND username=?", new String[]{u.getRegionId(), u.getUsername()});
		}
	}
	
	public List<LoginUser> getLoginUsers(String regionId) {
		
		SqlCreator sqlCreator = new SqlCreator(FIND_LOGIN_USER, false);
		
		sqlCreator.and("region_id = ?", regionId, true);
		
		// modify_time is stored as text from DateUtils.date2StringBySecond, so the descending
		// order compares those strings.
		sqlCreator.orderByDesc("modify_time");
		
		List<LoginUser> ret = query(sqlCreator.getSQL(), sqlCreator.getArgs(), multiRowMapper);
		
		return ret;
	}
	
	public LoginUser getLoginUser(String regionId, String username) {
		SqlCreator sqlCreator = new SqlCreator(FIND_LOGIN_USER, false);

		sqlCreator.and("region_id = ?", regionId, true);
		sqlCreator.and("username = ?", username, true);
		
		return query(sqlCreator.getSQL(), sqlCreator.getArgs(), singleRowMapper);
	}

	private MultiRowMapper<LoginUser> multiRowMapper = new MultiRowMapper<LoginUser>() {

		@Override
		public LoginUser mapRow(Cursor cursor, int rowNum) throws SQLException {
			LoginUser u = new LoginUser();
			u.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
			u.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			u.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			// Any nonzero stored value reads back as true.
			u.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) != 0);
			u.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
			u.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
			return u;
		}
	};
	
	private SingleRowMapper<LoginUser> singleRowMapper = new SingleRowMapper<LoginUser>() {

		@Override
		public LoginUser mapRow(Cursor cursor) throws SQLException {
			// Reuses the list mapper for the one row, passing 0 as the row number.
			return multiRowMapper.mapRow(cursor, 0);
		}
	};
}
