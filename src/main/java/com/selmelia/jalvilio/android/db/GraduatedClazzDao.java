/*
 * Keeps a user's graduated classes in the graduated_clazz table. A bulk insert writes a list of
 * classes, a delete clears all of one owner's classes, and a read returns them through one shared
 * row mapper, sorted by year and then by section and name.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.GraduatedClazz;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GraduatedClazzDao extends BasicDao2 {

	/**
	 * Sorted by graduateYear descending, then section and name ascending: a class with a larger
	 * graduateYear lists first, and within one year section 1 comes before section 2.
	 */
	private static final String FIND_ALL_CLASS_BY_ID = "SELECT * FROM graduated_clazz WHERE owner_user_id=? order by graduateYear desc,section asc,name asc";
	
	private static final String INSERT_GRADUATED_CLAZZ = "INSERT INTO graduated_clazz(graduateYear,owner_user_id,id,section,name) VALUES(?,?,?,?,?)";

	private static final String DELETE_GRADUATED_CLAZZ = "DELETE FROM graduated_clazz WHERE owner_user_id=?";
	
	/**
	 * One stateless mapper instance is reused by every query of this DAO.
	 */
	private MultiRowMapper<GraduatedClazz> multiRowMapper = new MultiRowMapper<GraduatedClazz>() {

		@Override
		public GraduatedClazz mapRow(Cursor rs, int rowNum) throws SQLException {
			GraduatedClazz graduatedClazz = new GraduatedClazz();
			graduatedClazz.setOwnerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
			graduatedClazz.setId(rs.getString(rs.getColumnIndex("id")));
			graduatedClazz.setName(rs.getString(rs.getColumnIndex("name")));
			graduatedClazz.setSection(rs.getInt(rs.getColumnIndex("section")));
			graduatedClazz.setGraduateYear(rs.getInt(rs.getColumnIndex("graduateYear")));
			return graduatedClazz;
		}
	};

	/**
	 * 查询所有班级
	 * @param ownerUserId
	 * @return
	 */
	public List<GraduatedClazz> getAllGraduatedClassList(String ownerUserId) {
		return query(FIND_ALL_CLASS_BY_ID, new String[]{ownerUserId}, multiRowMapper);
	}
	
	public void batchAddGraduatedClazz(List<GraduatedClazz> graduatedClazzList) {

		// An empty list, as judged by Validators.isEmpty, writes nothing.
		if (Validators.isEmpty(graduatedClazzList)) {
			return;
		}

		List<Object[]> datasList = new ArrayList<Object[]>();

		for (GraduatedClazz graduatedClazz : graduatedClazzList) {
			// Values must follow the column order of INSERT_GRADUATED_CLAZZ: graduateYear,
			// owner_user_id, id, section, name.
			Object[] datas = new Object[] { 
					graduatedClazz.getGraduateYear(),
					graduatedClazz.getOwnerUserId(), graduatedClazz.getId(),  graduatedClazz.getSection(), graduatedClazz.getName() };

			datasList.add(datas);
		}

		updateBatch(INSERT_GRADUATED_CLAZZ, datasList);
	}

	public void removeGraduatedClazzByUserId(String ownerUserId) {
		// Removes every class stored for this owner.
		update(DELETE_GRADUATED_CLAZZ, new Object[] {ownerUserId});
	}
}
