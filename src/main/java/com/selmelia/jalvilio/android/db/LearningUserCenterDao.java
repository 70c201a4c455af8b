/*
 * Caches one owner's personal-center learning-circle feed in the local
 * appstore_learning_user_center table. Rows are written one at a time or as a batch through the
 * same 22-column INSERT. They are read back newest first through the shared row mapper and cleared
 * per owner with a DELETE. All three operations key on owner_user_id, so rows for several owners
 * can sit side by side in the table.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.entity.learning.LearningUserCenter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LearningUserCenterDao extends BasicDao2 {

	/**
	 * 查询我的个人中心学习圈列表
	 */
	public List<LearningUserCenter> findLearningUserCenterList(String ownerUserId) {
		// Binds ownerUserId to the single placeholder of a SELECT that orders by creation_time
		// descending, so the list comes back newest entry first. Each row is turned into an entity
		// by multiRowMapper.
		return query(SQL_FIND_LEARNING_USER_CENTER_BY_USER_ID, new String[] { ownerUserId }, multiRowMapper);
	}

	/**
	 * Converts each entity into a positional argument array and hands all the arrays to
	 * updateBatch in one call. When Validators.isEmpty reports the list empty, nothing reaches the
	 * database.
	 */
	public void batchAddLearningUserCenter(List<LearningUserCenter> learningUserCenterList) {
		if (!Validators.isEmpty(learningUserCenterList)) {
			List<Object[]> datasList = new ArrayList<Object[]>();
			for (LearningUserCenter learningUserCenter : learningUserCenterList) {
				// Element order must match the column list of SQL_INSERT_LEARNING_USER_CENTER one
				// to one: index 0 is id, index 8 is time_length, index 18 is web_prama from
				// getWebParam, and index 21 is owner_user_id, giving 22 values for 22
				// placeholders. Reordering a getter here or a column there writes values into the
				// wrong columns without any error.
				Object[] datas = {learningUserCenter.getId(),learningUserCenter.getUserId(), learningUserCenter.getRealName(),
						learningUserCenter.getHeadIconUrl(), learningUserCenter.getWords(), learningUserCenter.getPics(),
						learningUserCenter.getPicsTip(), learningUserCenter.getSounds(), learningUserCenter.getTimeLength(), 
						learningUserCenter.getDocId(), learningUserCenter.getDocName(), learningUserCenter.getDocType(),
						learningUserCenter.getDocSize(), learningUserCenter.getDocPath(),learningUserCenter.getWebTitle(), 
						learningUserCenter.getWebCoverPic(), learningUserCenter.getWebRemark(), learningUserCenter.getWebUrl(), 
						learningUserCenter.getWebParam(), learningUserCenter.getCreationTime(), learningUserCenter.getShareType(),
						learningUserCenter.getOwnerUserId() };
				datasList.add(datas);
			}
			updateBatch(SQL_INSERT_LEARNING_USER_CENTER, datasList);
		}
	}

	/**
	 * Writes one entity of type LearningCircle into the same table, using the same INSERT and the
	 * same 22-value order as the batch method. A null argument is ignored.
	 */
	public void addLearningUserCenter(LearningCircle learningUserCenter) {
		if (learningUserCenter != null) {
			Object[] datas = { learningUserCenter.getId(),learningUserCenter.getUserId(), learningUserCenter.getRealName(),
					learningUserCenter.getHeadIconUrl(), learningUserCenter.getWords(), learningUserCenter.getPics(),
					learningUserCenter.getPicsTip(), learningUserCenter.getSounds(), learningUserCenter.getTimeLength(), 
					learningUserCenter.getDocId(), learningUserCenter.getDocName(), learningUserCenter.getDocType(),
					learningUserCenter.getDocSize(), learningUserCenter.getDocPath(),learningUserCenter.getWebTitle(), 
					learningUserCenter.getWebCoverPic(), learningUserCenter.getWebRemark(), learningUserCenter.getWebUrl(), 
					learningUserCenter.getWebParam(), learningUserCenter.getCreationTime(), learningUserCenter.getShareType(),
					learningUserCenter.getOwnerUserId() };
			update(SQL_INSERT_LEARNING_USER_CENTER, datas);
		}
	}

	/**
	 * Deletes every cached row for the given owner.
	 */
	public void removeLearningUserCenterByUserId(String ownerUserId) {
		update(SQL_DELETE_LEARNING_USER_CENTER_BY_USER_ID, new Object[] { ownerUserId });
	}

	/**
	 * Looks each column up by name through getColumnIndex, so it depends on the names in the
	 * SELECT list, not on their positions. time_length, doc_type and share_type are read as int,
	 * creation_time as long, and the rest as strings.
	 */
	private MultiRowMapper<LearningUserCenter> multiRowMapper = new MultiRowMapper<LearningUserCenter>() {

		@Override
		public LearningUserCenter mapRow(Cursor rs, int rowNum) throws SQLException {
			LearningUserCenter learningUserCenter = new LearningUserCenter();
			learningUserCenter.setId(rs.getString(rs.getColumnIndex("id")));
			learningUserCenter.setUserId(rs.getString(rs.getColumnIndex("user_id")));
			learningUserCenter.setRealName(rs.getString(rs.getColumnIndex("real_name")));
			learningUserCenter.setHeadIconUrl(rs.getString(rs.getColumnIndex("head_icon_url")));
			learningUserCenter.setWords(rs.getString(rs.getColumnIndex("words")));
			learningUserCenter.setPics(rs.getString(rs.getColumnIndex("pics")));
			learningUserCenter.setPicsTip(rs.getString(rs.getColumnIndex("pics_tip")));
			learningUserCenter.setSounds(rs.getString(rs.getColumnIndex("sounds")));
			learningUserCenter.setTimeLength(rs.getInt(rs.getColumnIndex("time_length")));
			learningUserCenter.setDocId(rs.getString(rs.getColumnIndex("doc_id")));
			learningUserCenter.setDocName(rs.getString(rs.getColumnIndex("doc_name")));
			learningUserCenter.setDocType(rs.getInt(rs.getColumnIndex("doc_type")));
			learningUserCenter.setDocSize(rs.getString(rs.getColumnIndex("doc_size")));
			learningUserCenter.setDocPath(rs.getString(rs.getColumnIndex("doc_path")));
			learningUserCenter.setWebTitle(rs.getString(rs.getColumnIndex("web_title")));
			learningUserCenter.setWebCoverPic(rs.getString(rs.getColumnIndex("web_cover_pic")));
			learningUserCenter.setWebRemark(rs.getString(rs.getColumnIndex("web_remark")));
			learningUserCenter.setWebUrl(rs.getString(rs.getColumnIndex("web_url")));
			// The column is spelled web_prama in every SQL statement of this class, so renaming it
			// means changing the SELECT, the INSERT and this line together.
			learningUserCenter.setWebParam(rs.getString(rs.getColumnIndex("web_prama")));
			learningUserCenter.setCreationTime(rs.getLong(rs.getColumnIndex("creation_time")));
			learningUserCenter.setShareType(rs.getInt(rs.getColumnIndex("share_type")));
			return learningUserCenter;
		}
	};
	/**
	 * Lists 21 columns, and mapRow looks up each one by name, so dropping a column here breaks the
	 * matching lookup in mapRow.
	 */
	private static final String SQL_FIND_LEARNING_USER_CENTER_BY_USER_ID = "SELECT id,user_id, real_name,head_icon_url,words,pics,pics_tip, sounds,time_length,doc_id,doc_name,doc_type,doc_size,doc_path,web_title,web_cover_pic,web_remark,web_url,web_prama,creation_time,share_type FROM appstore_learning_user_center WHERE owner_user_id=? order by creation_time desc";
	/**
	 * Has 22 columns and 22 placeholders, filled by position from the arrays built in both add
	 * methods.
	 */
	private static final String SQL_INSERT_LEARNING_USER_CENTER = "INSERT INTO appstore_learning_user_center(id,user_id, real_name,head_icon_url,words,pics,pics_tip, sounds,time_length,doc_id,doc_name,doc_type,doc_size,doc_path,web_title,web_cover_pic,web_remark,web_url,web_prama,creation_time,share_type,owner_user_id) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String SQL_DELETE_LEARNING_USER_CENTER_BY_USER_ID = "DELETE FROM appstore_learning_user_center WHERE owner_user_id=?";
}
