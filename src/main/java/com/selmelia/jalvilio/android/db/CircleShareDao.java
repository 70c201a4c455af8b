/*
 * Keeps circle shares in the local appstore_circle_share table, where most lookups key a row by
 * share id together with owner_user_id. Reads go through multiRowMapper, which rebuilds a
 * CircleShare from a row, builds its comment and praise lists from the stored text with
 * CircleHelper, and sets its local-data flag; singleRowMapper reuses it for the lookup by id. Each
 * modify method rewrites one or two columns with a fixed UPDATE. Praise and sign status are scoped
 * to one owner's row, while counts, sign switch, pictures, comment and praise data and status
 * change every row with that id.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.activity.mycircle.CircleHelper;
import com.selmelia.jalvilio.android.entity.CircleShare;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CircleShareDao extends BasicDao2{
	/**
	 * Lists one owner's shares in a circle, newest creation_time first.
	 */
	private static final String FIND_CIRCLE_BY_USER_ID   = "SELECT * FROM appstore_circle_share WHERE circle_id=? AND owner_user_id=? order by creation_time desc";
	/**
	 * Status and creation_time are set together, and because lists sort by creation_time, the new
	 * time also moves the share's place in them.
	 */
	private static final String UPDATE_CIRCLE_STATUS_BY_ID = "UPDATE appstore_circle_share SET status=?,creation_time=? WHERE id=?";
	private static final String UPDATE_CIRCLE_PICS_BY_ID = "UPDATE appstore_circle_share SET pics=? WHERE id=?";
	private static final String UPDATE_CIRCLE_COMMENT_DATA_BY_ID = "UPDATE appstore_circle_share SET comment_data=? WHERE id=?";
	private static final String UPDATE_CIRCLE_PRAISE_DATA_BY_ID = "UPDATE appstore_circle_share SET praise_data=? WHERE id=?";
	/**
	 * Matches one owner's copy of a share; used by findCircleById.
	 */
	private static final String FIND_CIRCLE_BY_ID       	 = "SELECT * FROM appstore_circle_share WHERE id=? and owner_user_id=?";
	private static final String UPDATE_COMMENT_NUM       = "UPDATE appstore_circle_share SET commentNum=? WHERE id=?";
	private static final String UPDATE_PRAISE_NUM        = "UPDATE appstore_circle_share SET praiseNum=? WHERE id=?";
	/**
	 * Unlike the count updates, this statement and UPDATE_CIRCLE_SIGN_STATUS also filter by owner,
	 * so only that owner's row changes.
	 */
	private static final String UPDATE_PRAISE_STATUS     = "UPDATE appstore_circle_share SET praise=? WHERE id=? AND owner_user_id=?";
	private static final String UPDATE_CIRCLE_SIGN_STATUS    = "UPDATE appstore_circle_share SET signStatus = ? WHERE id = ? AND owner_user_id = ?";
	private static final String UPDATE_CIRCLE_SIGN_SWITCH    = "UPDATE appstore_circle_share SET signSwitch = ? WHERE id = ?";
	private static final String UPDATE_CIRCLE_SIGN_COUNT     = "UPDATE appstore_circle_share SET signCount = ? WHERE id = ?";
	
	/**
	 * Reads columns by name, so their order in the table does not matter, and rowNum is not used.
	 * commentList and praiseList are built right after comment_data and praise_data are read, so
	 * both come from the same row's text.
	 */
	private MultiRowMapper<CircleShare> multiRowMapper = new MultiRowMapper<CircleShare>() {

		@Override
		public CircleShare mapRow(Cursor rs, int rowNum) throws SQLException {
			
			CircleShare circleShare = new CircleShare();
			circleShare.setId(rs.getString(rs.getColumnIndex("id")));
			circleShare.setCircleId(rs.getString(rs.getColumnIndex("circle_id")));
			circleShare.setUserId(rs.getString(rs.getColumnIndex("user_id")));
			circleShare.setWords(rs.getString(rs.getColumnIndex("words")));
			
			circleShare.setPics(rs.getString(rs.getColumnIndex("pics")));
			circleShare.setSounds(rs.getString(rs.getColumnIndex("sounds")));
			circleShare.setShareType(rs.getInt(rs.getColumnIndex("share_type")));
			
			circleShare.setCreationTime(rs.getLong(rs.getColumnIndex("creation_time")));
			
			circleShare.setTimeLength(rs.getInt(rs.getColumnIndex("time_length")));
			circleShare.setPicsTip(rs.getString(rs.getColumnIndex("picsTip")));
			
			circleShare.setStatus(rs.getInt(rs.getColumnIndex("status")));
			circleShare.setHeadIconUrl(rs.getString(rs.getColumnIndex("headIconUrl")));
			circleShare.setRealName(rs.getString(rs.getColumnIndex("realName")));
			
			circleShare.setDocId(rs.getString(rs.getColumnIndex("doc_id")));
			circleShare.setDocName(rs.getString(rs.getColumnIndex("doc_name")));
			circleShare.setDocPath(rs.getString(rs.getColumnIndex("doc_path")));
			circleShare.setDocSize(rs.getString(rs.getColumnIndex("doc_size")));
			circleShare.setDocType(rs.getInt(rs.getColumnIndex("doc_type")));
			
			circleShare.setPublicId(rs.getString(rs.getColumnIndex("publicId")));
			circleShare.setTitle(rs.getString(rs.getColumnIndex("title")));
			
			circleShare.setRemark(rs.getString(rs.getColumnIndex("remark")));
			circleShare.setLinkUrl(rs.getString(rs.getColumnIndex("linkUrl")));
			circleShare.setSquarePic(rs.getString(rs.getColumnIndex("squarePic")));
			
			circleShare.setCommentNum(rs.getInt(rs.getColumnIndex("commentNum")));
			circleShare.setPraiseNum(rs.getInt(rs.getColumnIndex("praiseNum")));
			circleShare.setPraise(rs.getInt(rs.getColumnIndex("praise")));
			
			circleShare.setCommentData(rs.getString(rs.getColumnIndex("comment_data")));
			circleShare.setCommentList(CircleHelper.getJsonByCommentList(circleShare.getCommentData()));
			circleShare.setPraiseData(rs.getString(rs.getColumnIndex("praise_data")));
			circleShare.setPraiseList(CircleHelper.getJsonByPraiseList(circleShare.getPraiseData()));
			
			circleShare.setOwnerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
			// Every share read through this mapper carries the local-data flag set to true.
			circleShare.setLocalData(true);
			circleShare.setSignCount(rs.getInt(rs.getColumnIndex("signCount")));
			circleShare.setSignStatus(rs.getInt(rs.getColumnIndex("signStatus")));
			circleShare.setSignSwitch(rs.getInt(rs.getColumnIndex("signSwitch")));
			
			circleShare.setPictures(rs.getString(rs.getColumnIndex("pictures")));
			circleShare.setShareSource(rs.getString(rs.getColumnIndex("shareSource")));
			
			return circleShare;
		}
	};
	 
	/**
	 * Delegates to multiRowMapper with row number 1, which that mapper ignores.
	 */
	private SingleRowMapper<CircleShare> singleRowMapper = new SingleRowMapper<CircleShare>(){

		@Override
		public CircleShare mapRow(Cursor rs) throws SQLException {
			return multiRowMapper.mapRow(rs, 1);
		}
	};
	
	/**
	 * Replaces rather than skips: the owner's row with the same id is deleted first, then the new
	 * row is inserted; other owners' rows of the share stay.
	 */
	public void addShareIfNotExists(CircleShare circleShare) {
		if(circleShare != null) {
			delete("appstore_circle_share", "id = ? AND owner_user_id = ?", new String[]{circleShare.getId(), circleShare.getOwnerUserId()});
			insert("appstore_circle_share", null, circleShare.toContentValues());
		}
	}
	
	/**
	 * Inserts every share in one insertBatch call, with no existence check or prior delete as in
	 * addShareIfNotExists; an empty list does nothing.
	 */
	public void addBatchShare(List<CircleShare> shareList) {
		if(!Validators.isEmpty(shareList)) {
			List<ContentValues> datasList = new ArrayList<ContentValues>();
			for(CircleShare circleShare : shareList) {
				datasList.add(circleShare.toContentValues());
			}
			insertBatch("appstore_circle_share", null, datasList);
		}
	}

	/**
	 * Deletes every row of the table, for all owners and circles.
	 */
	public void removeShare() {
		delete("appstore_circle_share",null,null);
	}
	
	/**
	 * Deletes the share by id for every owner that holds it.
	 */
	public void removeById(String shareId) {
		if(!Validators.isEmpty(shareId)) {
			delete("appstore_circle_share","id = ?",new String[]{shareId});
		}
	}
	
	/**
	 * Sets the praise flag on this owner's copy only; shareId and ownerId must both be non-empty.
	 */
	public void modifyCircleShare(String shareId,int praise, String ownerId) {
		if(!Validators.isEmpty(shareId) &&  !Validators.isEmpty(ownerId)) {
			update(UPDATE_PRAISE_STATUS, new String[]{String.valueOf(praise), shareId, ownerId});
		}
	}
	
	/**
	 * This overload writes commentNum, not praise, on every owner's row with the id.
	 */
	public void modifyCircleShare(String shareId,int commentNum) {
		if(!Validators.isEmpty(shareId)) {
			update(UPDATE_COMMENT_NUM, new String[]{String.valueOf(commentNum), String.valueOf(shareId)});
		}
	}
	
	/**
	 * Writes praiseNum on every owner's row with the id.
	 */
	public void modifyCirclePraiseNum(String shareId,int praiseNum) {
		if(!Validators.isEmpty(shareId)) {
			update(UPDATE_PRAISE_NUM, new String[]{String.valueOf(praiseNum), String.valueOf(shareId)});
		}
	}
	
	/**
	 * Scoped to one owner, like the praise flag.
	 */
	public void modifyCircleSignStatus(String shareId, int signStatus, String ownerId) {
		if(!Validators.isEmpty(shareId) && !Validators.isEmpty(ownerId)) {
			update(UPDATE_CIRCLE_SIGN_STATUS, new String[]{String.valueOf(signStatus), shareId, ownerId});
		}
	}
	
	/**
	 * Switch and count are stored by share id, not by owner, so every copy changes.
	 */
	public void modifySignSwitch(String shareId, int signSwitch) {
		if(!Validators.isEmpty(shareId)) {
			update(UPDATE_CIRCLE_SIGN_SWITCH, new String[]{String.valueOf(signSwitch), shareId});
		}
	}
	
	public void modifySignCount(String shareId, int signCount) {
		if(!Validators.isEmpty(shareId)) {
			update(UPDATE_CIRCLE_SIGN_COUNT, new String[]{String.valueOf(signCount), shareId});
		}
	}
	
	/**
	 * Returns null, not an empty list, when either id is empty, so callers must check for null.
	 */
	public List<CircleShare> getCircleListById(String circleId, String ownerUserId) {
		if(!Validators.isEmpty(circleId) && !Validators.isEmpty(ownerUserId)) {
			return query(FIND_CIRCLE_BY_USER_ID, new String[] { circleId, ownerUserId}, multiRowMapper);
		}
		return null;
	}

	public void removeCircleByUserId(String ownerUserId, String circleId) {
		// Deletes only this owner's shares in the circle whose status is ShareStatusEnum.SUCCESS;
		// rows with any other status stay.
		delete("appstore_circle_share", "owner_user_id = ? AND circle_id = ? AND status = ? ", new String[]{ownerUserId, circleId, String.valueOf(ShareStatusEnum.SUCCESS.getValue())});
	}
	
	/**
	 * Passes both ids straight to the query with no empty check and maps the row through
	 * singleRowMapper.
	 */
	public CircleShare findCircleById(String topId, String ownerUserId) {
		return query(FIND_CIRCLE_BY_ID, new String[] { topId, ownerUserId}, singleRowMapper);
	}
	
	public void modifyCircleStatus(int status, long creationTime,String topId) {
		if(!Validators.isEmpty(topId)) {
			update(UPDATE_CIRCLE_STATUS_BY_ID, new Object[]{status, creationTime, topId});
		}
	}
	
	/**
	 * The update applies to every owner's row with topId.
	 */
	public void modifyCirclePics(String pics,String topId) {
		if(!Validators.isEmpty(topId)) {
			update(UPDATE_CIRCLE_PICS_BY_ID, new String[]{pics, topId});
		}
	}
	
	/**
	 * Stores the raw comment text; multiRowMapper rebuilds commentList from it on the next read.
	 */
	public void modifyCircleCommentData(String topId, String commentData) {
		if(!Validators.isEmpty(topId)) {
			update(UPDATE_CIRCLE_COMMENT_DATA_BY_ID, new String[]{commentData, topId});
		}
	}
	
	/**
	 * Stores the raw praise text; multiRowMapper rebuilds praiseList from it on the next read.
	 */
	public void modifyCirclePraiseData(String topId, String praiseData) {
		if(!Validators.isEmpty(topId)) {
			update(UPDATE_CIRCLE_PRAISE_DATA_BY_ID, new String[]{praiseData, topId});
		}
	}
}
