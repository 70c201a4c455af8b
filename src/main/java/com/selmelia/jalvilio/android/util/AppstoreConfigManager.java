/*
 * Per-user string settings stored through the config DAO, with typed wrappers that convert ints,
 * longs and booleans to and from their string form.
 */
package com.selmelia.jalvilio.android.util;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.db.DBManager;

public class AppstoreConfigManager{

	public static void setString(String userId, String key, String val) {
        if (Validators.isEmpty(userId)) {
            // An empty userId is mapped to a fixed all-zero id so global settings share one row
            // key; getString applies the same mapping.
            userId = "00000000000000000000000000000000";
        }

		// Upsert: an existing row for this key and user is updated, otherwise a new row is
		// inserted.
		if (DBManager.getConfigDaoAdapter().isExist(key,userId)) {
			DBManager.getConfigDaoAdapter().update(val,userId,key);
		} else {
			DBManager.getConfigDaoAdapter().insert(userId,key,val);
		}

	}

	public static String getString(String userId, String key) {
		if (Validators.isEmpty(userId)) {
			userId = "00000000000000000000000000000000";
		}
		return DBManager.getConfigDaoAdapter().find(key,userId);
	}

	public static void setLong(String userId, String key, long val) {
		setString(userId, key, val + "");
	}

	public static long getLong(String userId, String key) {
		long result = 0;
		String val = getString(userId, key);
		try {
			// A missing or non-numeric value, such as null or "abc", throws NumberFormatException
			// here and the method returns 0.
			result = Long.parseLong(val);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static synchronized void intAdded(String userId, String key) {
		// Read, increment, write: a stored "4" becomes "5", and a missing value reads as 0 so it
		// becomes "1"; the lock covers only other intAdded calls.
		int val = getInt(userId, key);
		setInt(userId, key, val + 1);
		
	}

	public static void setInt(String userId, String key, int val) {
		setString(userId, key, val + "");
	}

	public static int getInt(String userId, String key) {
		int result = 0;
		String val = getString(userId, key);
		try {
			result = Integer.parseInt(val);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void setBoolean(String userId, String key, boolean val) {
		setString(userId, key, val + "");
	}

	public static boolean getBoolean(String userId, String key) {
		// Defaults to true: only the exact string "false" gives false, so a missing value reads as
		// true.
		boolean result = true;
		String val = getString(userId, key);
		if (val != null && val.equals("false")) {
			result = false;
		}
		return result;
	}

}
