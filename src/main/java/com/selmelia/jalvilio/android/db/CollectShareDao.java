/*
 * Keeps a user's collected shares in the collect_share table, writing each one with a 13-value
 * positional INSERT and reading them back through one shared row mapper. batchAddCollectShare ties
 * writing to reading: it loads the user's stored entries, deletes any whose id reappears in the
 * incoming list, then inserts the whole list in one batch. The removal methods return early on an
 * empty user or id, while the list reader has no such guard.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.CollectShare;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CollectShareDao extends BasicDao2 {

	/**
	 * Ordered by create_time descending, so the most recent collection comes first.
	 */
	private static final String FIND_ALL_COLLECT_SHARE = "SELECT * FROM collect_share WHERE user_id=? order by create_time desc";
	private static final String FIND_ONE_COLLECT_SHARE = "SELECT * FROM collect_share WHERE user_id=? AND id=?";
	/**
	 * The thirteen placeholders are bound by position, so every value array built below must list
	 * the fields in exactly this column order.
	 */
	private static final String INSERT_ONE_COLLECT_SHARE = "INSERT INTO collect_share(id,user_id,avatar_url,content,from_type,pic_tip,pic_urls,res_type,sound_time_length,source_id,source_name,title,create_time) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String DELETE_ONE_COLLECT_SHARE = "DELETE FROM collect_share WHERE user_id=? AND id=?";
	private static final String DELETE_ALL_COLLECT_SHARE = "Delete from collect_share WHERE user_id=?";

	/**
	 * Every list query reuses this one mapper instance. The int columns from_type and res_type and
	 * the long columns sound_time_length and create_time are read with matching cursor getters,
	 * and the rest are read as strings.
	 */
	private MultiRowMapper<CollectShare> multiRowMapper = new MultiRowMapper<CollectShare>() {
		@Override
		public CollectShare mapRow(Cursor rs, int rowNum) throws SQLException {
			CollectShare collectShare = new CollectShare();
			collectShare.setId(rs.getString(rs.getColumnIndex("id")));
			collectShare.setUserId(rs.getString(rs.getColumnIndex("user_id")));
			collectShare.setAvatarUrl(rs.getString(rs.getColumnIndex("avatar_url")));
			collectShare.setContent(rs.getString(rs.getColumnIndex("content")));
			collectShare.setFromType(rs.getInt(rs.getColumnIndex("from_type")));
			collectShare.setPicTip(rs.getString(rs.getColumnIndex("pic_tip")));
			collectShare.setPicUrls(rs.getString(rs.getColumnIndex("pic_urls")));
			collectShare.setResType(rs.getInt(rs.getColumnIndex("res_type")));
			collectShare.setSoundTimeLength(rs.getLong(rs.getColumnIndex("sound_time_length")));
			collectShare.setSourceId(rs.getString(rs.getColumnIndex("source_id")));
			collectShare.setSourceName(rs.getString(rs.getColumnIndex("source_name")));
			collectShare.setTitle(rs.getString(rs.getColumnIndex("title")));
			collectShare.setCreationTime(rs.getLong(rs.getColumnIndex("create_time")));
			return collectShare;
		}

	};

	public void addOneCollectShare(CollectShare collectShare) {
		if (collectShare == null) {
			return;
		}

		// The insert goes through update with a positional array whose order matches the column
		// list in INSERT_ONE_COLLECT_SHARE.
		update(INSERT_ONE_COLLECT_SHARE, new Object[] { collectShare.getId(), collectShare.getUserId(), collectShare.getAvatarUrl(), collectShare.getContent(), collectShare.getFromType(), collectShare.getPicTip(),
				collectShare.getPicUrls(), collectShare.getResType(), collectShare.getSoundTimeLength(), collectShare.getSourceId(), collectShare.getSourceName(), collectShare.getTitle(),
				collectShare.getCreationTime() });
	}

	public void batchAddCollectShare(List<CollectShare> collectShareList, String userId) {
		if (Validators.isEmpty(collectShareList)) {
			return;
		}
		List<Object[]> datasList = new ArrayList<Object[]>();
		Object[] datas = null;
		// Stored entries are fetched once, before any deletes, so the per-item comparisons below
		// run against this snapshot.
		List<CollectShare> localCollectList = getAllCollectShareList(userId);
		for (CollectShare collectShare : collectShareList) {
			if (localCollectList != null && localCollectList.size() > 0) {
				for (CollectShare lc : localCollectList) {
					// With stored ids 1 and 2 and incoming ids 2 and 3, only 2 is deleted here,
					// and then both 2 and 3 are inserted, so an existing id is replaced rather
					// than stored twice.
					if (collectShare.getId().equals(lc.getId())) {
						// The deletion uses the userId argument, whereas the inserted row takes
						// its user_id from the entity's own getUserId.
						removeOneCollectShare(userId, lc.getId());
					}
				}
			}
			datas = new Object[] { collectShare.getId(), collectShare.getUserId(), collectShare.getAvatarUrl(), collectShare.getContent(), collectShare.getFromType(), collectShare.getPicTip(),
					collectShare.getPicUrls(), collectShare.getResType(), collectShare.getSoundTimeLength(), collectShare.getSourceId(), collectShare.getSourceName(), collectShare.getTitle(),
					collectShare.getCreationTime() };
			datasList.add(datas);
		}

		// All rows go in one updateBatch call, after every matching delete has already run.
		updateBatch(INSERT_ONE_COLLECT_SHARE, datasList);
	}

	public void removeOneCollectShare(String userId, String id) {
		// TextUtils.isEmpty treats both null and an empty string as empty.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(id)) {
			return;
		}
		update(DELETE_ONE_COLLECT_SHARE, new Object[] { userId, id });
	}

	public void removeUserCollectShare(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		update(DELETE_ALL_COLLECT_SHARE, new Object[] { userId });
	}

	public List<CollectShare> getAllCollectShareList(String userId) {
		// userId is bound as given, with no empty check.
		return query(FIND_ALL_COLLECT_SHARE, new String[] { userId }, multiRowMapper);
	}

}
