/*
 * Stores and reads friend requests in the friend_request table, keyed by the pair of receiving
 * user_id and sending from_user_id. Reads and deletes build their SQL with SqlCreator from a base
 * SELECT or DELETE plus AND conditions. Each cursor row is mapped into a FriendRequest field by
 * field. addOrModifyFriendRequset combines lookup, delete and insert so that a stored pair is
 * replaced rather than duplicated. The two UPDATE statements change state or is_read for every row
 * of a pair.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.jalvilio.android.entity.FriendRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendRequestDaoAdapter extends BasicDao2 {

	private static final String FIND_FRIEND_REQUEST = "SELECT id, user_id, from_user_id, state, verify_message, creation_time, is_read "
			+ "FROM friend_request";

	private static final String DELETE_FRIEND_REQUEST = "DELETE FROM friend_request";

	private static final String UPDATE_STATE = "UPDATE friend_request SET state = ? WHERE user_id = ? AND from_user_id = ?";

	private static final String UPDATE_IS_READ = "UPDATE friend_request SET is_read = ? WHERE user_id = ? AND from_user_id = ?";

	/**
	 * Returns the newest request from fromUserId to userId; unless isAll is set, only requests in state 0.
	 */
	public FriendRequest getFriendRequestByUserIdAndFriendUserId(String userId, String fromUserId, boolean isAll) {
		FriendRequest friendRequest = null;
		// Null ids return null before any SQL is built.
		if (userId == null || fromUserId == null) {
			return null;
		}

		SqlCreator sqlCreator = new SqlCreator(FIND_FRIEND_REQUEST, false);
		// Both branches filter on the same pair; only the else branch adds the state condition,
		// bound as the string "0".
		if (isAll) {
			sqlCreator.and("user_id = ?", userId, true);
			sqlCreator.and("from_user_id = ?", fromUserId, true);
		} else {

			sqlCreator.and("user_id = ?", userId, true);
			sqlCreator.and("from_user_id = ?", fromUserId, true);
			sqlCreator.and("state = ?", "0", true);
		}

		sqlCreator.orderByDesc("creation_time");
		friendRequest = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<FriendRequest>() {
			@Override
			public FriendRequest mapRow(Cursor row) throws SQLException {
				FriendRequest friendRequest = new FriendRequest();
				friendRequest.setId(row.getString(row.getColumnIndex("id")));
				friendRequest.setUserId(row.getString(row.getColumnIndex("user_id")));
				friendRequest.setFromUserId(row.getString(row.getColumnIndex("from_user_id")));
				friendRequest.setState(row.getInt(row.getColumnIndex("state")));
				friendRequest.setVerifyMessage(row.getString(row.getColumnIndex("verify_message")));
				// creation_time is read as text and parsed back into a date by
				// DateUtils.string2DateTime.
				friendRequest.setCreationTime(DateUtils.string2DateTime(row.getString(row.getColumnIndex("creation_time"))));
				friendRequest.setIsRead(row.getInt(row.getColumnIndex("is_read")));
				return friendRequest;
			}

		});

		return friendRequest;
	}

	public boolean addFriendRequest(FriendRequest friendRequest) {
		if (friendRequest == null) {
			return false;
		}

		// The returned true means only that the argument was non-null; the insert result is not
		// examined.
		insert("friend_request", null, friendRequest.toContentValues());

		return true;
	}

	public boolean removeFriendRequestByUserIdAndFromUserId(String userId, String fromUserId) {
		if (userId == null || fromUserId == null) {
			return false;
		}

		// Runs the DELETE through update() and removes every row for the pair, whatever its state,
		// not just the newest.
		SqlCreator sqlCreator = new SqlCreator(DELETE_FRIEND_REQUEST, false);
		sqlCreator.and("user_id = ?", userId, true);
		sqlCreator.and("from_user_id = ?", fromUserId, true);

		update(sqlCreator.getSQL(), sqlCreator.getArgs());

		return true;
	}

	public boolean removeFriendRequestByUserId(String userId) {
		if (userId == null) {
			return false;
		}

		SqlCreator sqlCreator = new SqlCreator(DELETE_FRIEND_REQUEST, false);
		// Only user_id is filtered, so every request received by this user is removed.
		sqlCreator.and("user_id = ?", userId, true);

		update(sqlCreator.getSQL(), sqlCreator.getArgs());

		return true;
	}

	/**
	 * synchronized keeps the lookup, delete and insert from interleaving with another call to this
	 * method on the same instance. The lookup passes isAll as true, so a request in any state
	 * counts as existing. All rows for the pair are then deleted before the new one is inserted,
	 * so an old request in state 1 is replaced rather than kept beside the new one.
	 */
	public synchronized boolean addOrModifyFriendRequset(FriendRequest newfriendRequest) {
		if (newfriendRequest == null) {
			return false;
		}
		FriendRequest oldFriendRequest = getFriendRequestByUserIdAndFriendUserId(newfriendRequest.getUserId(),
				newfriendRequest.getFromUserId(), true);

		if (oldFriendRequest == null) {
			addFriendRequest(newfriendRequest);
		} else {
			removeFriendRequestByUserIdAndFromUserId(newfriendRequest.getUserId(), newfriendRequest.getFromUserId());
			addFriendRequest(newfriendRequest);
		}

		return true;
	}

	public List<FriendRequest> getFriendRequestListByUserId(String userId) {

		if (userId == null) {
			// Null gives an immutable empty list and runs no query.
			return Collections.emptyList();
		}

		List<FriendRequest> friendRequestList = new ArrayList<FriendRequest>();
		SqlCreator sqlCreator = new SqlCreator(FIND_FRIEND_REQUEST, false);
		// No ORDER BY is added, so rows come back in whatever order the database returns them.
		sqlCreator.and("user_id = ? ", userId, true);

		friendRequestList = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<FriendRequest>() {

			@Override
			public FriendRequest mapRow(Cursor row, int rowNum) throws SQLException {
				FriendRequest friendRequest = new FriendRequest();
				friendRequest.setId(row.getString(row.getColumnIndex("id")));
				friendRequest.setUserId(row.getString(row.getColumnIndex("user_id")));
				friendRequest.setFromUserId(row.getString(row.getColumnIndex("from_user_id")));
				friendRequest.setState(row.getInt(row.getColumnIndex("state")));
				friendRequest.setVerifyMessage(row.getString(row.getColumnIndex("verify_message")));
				friendRequest.setCreationTime(DateUtils.string2DateTime(row.getString(row.getColumnIndex("creation_time"))));
				friendRequest.setIsRead(row.getInt(row.getColumnIndex("is_read")));
				return friendRequest;
			}

		});

		return friendRequestList;

	}

	public boolean updateFriendRequestStateByUserIdAndFromUserId(int state, String userId, String fromUserId) {

		if (userId == null || fromUserId == null) {
			return false;
		}

		// Arguments are bound in placeholder order (state, then user_id, then from_user_id), and
		// every row of the pair is updated.
		update(UPDATE_STATE, new Object[] { state, userId, fromUserId });

		return true;
	}

	public boolean updateFriendRequestIsReadByUserIdAndFromUserId(int state, String userId, String fromUserId) {

		if (userId == null || fromUserId == null) {
			return false;
		}

		// The state argument is written to the is_read column; the other two follow the WHERE
		// order.
		update(UPDATE_IS_READ, new Object[] { state, userId, fromUserId });

		return true;
	}
}
