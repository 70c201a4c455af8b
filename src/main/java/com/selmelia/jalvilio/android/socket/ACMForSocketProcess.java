/*
 * Stores and reads per-user configuration strings by user id and key, with boolean, int and long
 * helpers built on the string form. Each low-level read, update or insert goes through the content
 * provider at CONTENT_URI when a ContentResolver has been set, and otherwise straight to the
 * config DAO from DBManager. setContentResolver must be called first for the provider path to be
 * used. setString chooses update or insert by reading first. An empty user id is replaced by one
 * fixed default id, so all such rows share one owner.
 */
package com.selmelia.jalvilio.android.socket;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.util.LogUtils;

/***
 * 通用方法
 * 
 *
 */
public class ACMForSocketProcess {
    private static final String TAG = "ACMForSocketProcess";
    /**
     * Provider address used by every resolver query, update and insert; the column names below
     * must match that provider's table.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.jalvilio.config/config_get");
    private static final String KEY_TAG = "key_tag";
    private static final String VAL_TAG = "val_tag";
    private static final String OWNER_USER_ID = "owner_user_id";

    /**
     * Shared by all callers in the process; while it is null, every operation falls back to the
     * local DAO.
     */
    private static ContentResolver contentResolver;
    public static void setContentResolver(ContentResolver cr) {
        contentResolver = cr;
    }

    /**
     * 内部方法，可不使用
     * @param userId
     * @param key
     * @return
     */
    private static String getDBData(String userId, String key) {
        // On the provider path this stays empty when the key is empty or no row matches, so
        // callers get empty rather than null.
        String val = "";
        if (!Validators.isEmpty(key)) {
            if (Validators.isEmpty(userId)) {
                userId = "00000000000000000000000000000000";
            }
            if (contentResolver != null) {
                LogUtils.debug(TAG, "contentResolver query");
                // Filters on owner and key together; only the first matching row is read, and the
                // cursor is closed afterwards.
                Cursor cursor = contentResolver.query(CONTENT_URI, null, OWNER_USER_ID + " = ? and "
                        + KEY_TAG + " = ?", new String[] {
                        userId, key
                }, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        val = cursor.getString(cursor.getColumnIndex(VAL_TAG));
                    }
                    cursor.close();
                }
            } else {
                val = DBManager.getConfigDaoAdapter().find(key, userId);
            }
        }
        return val;
    }

    /**
     * 内部方法，可不使用
     * @param userId
     * @param key
     * @param val
     */
    private static void updateDBData(String userId, String key, String val) {
        if (!Validators.isEmpty(key)) {
            if (Validators.isEmpty(userId)) {
                userId = "00000000000000000000000000000000";
            }
            if (contentResolver != null) {
                LogUtils.debug(TAG, "contentResolver update");
                ContentValues configCv = new ContentValues();
                configCv.put(VAL_TAG, val);
                // Only the value column is changed, and an update touches only rows already
                // matching owner and key, so setString checks that the row exists first.
                contentResolver.update(CONTENT_URI, configCv, OWNER_USER_ID
                        + " = ? and " + KEY_TAG + " =?", new String[] {
                        userId, key
                });
            } else {
                DBManager.getConfigDaoAdapter().update(val, userId, key);
            }
        }
    }

    /**
     * 内部方法，可不使用
     * @param userId
     * @param key
     * @param val
     */
    private static void insertDBData(String userId, String key, String val) {
        // Unlike update, an empty value is never written here.
        if (!Validators.isEmpty(key) && !Validators.isEmpty(val)) {
            if (Validators.isEmpty(userId)) {
                userId = "00000000000000000000000000000000";
            }
            if (contentResolver != null) {
                LogUtils.debug(TAG, "contentResolver insert");
                ContentValues configCv = new ContentValues();
                configCv.put(OWNER_USER_ID, userId);
                configCv.put(KEY_TAG, key);
                configCv.put(VAL_TAG, val);
                contentResolver.insert(CONTENT_URI, configCv);
            } else {
                DBManager.getConfigDaoAdapter().insert(userId, key, val);
            }
        }
    }

    /**
     * 设置一个值
     * @param userId
     * @param key
     * @param val
     */
    public static void setString(String userId, String key, String val) {
        // A non-empty existing value means a row exists to update; otherwise a new row is
        // inserted. For example, if the key holds "3" it is updated to val, and if the key is
        // absent a row is inserted.
        String v = getDBData(userId, key);
        if (!Validators.isEmpty(v)) {
            updateDBData(userId, key, val);
        } else {
            insertDBData(userId, key, val);
        }
    }

    /**
     * 获取值
     * @param userId
     * @param key
     * @return
     */
    public static String getString(String userId, String key) {
        return getDBData(userId, key);
    }

    /**
     * 获取boolean类型值
     * @param userId
     * @param key
     * @return
     */
    public static boolean getBoolean(String userId, String key) {
        String val = getString(userId, key);
        if (val != null) {
            // Anything other than exactly "false" counts as true, including a missing key that
            // reads as empty, so the default is true.
            return !val.equals("false");
        }
        return true;
    }

    /**
     * 增加一个整型值
     * @param userId
     * @param key
     */
    public synchronized static void intAdded(String userId, String key) {
        // Read-then-write under the class lock, so two calls in this process cannot both read the
        // same count. For example, stored "4" becomes "5", and a missing or non-numeric value
        // counts as 0 and becomes "1".
        int v = getInt(userId, key);
        setInt(userId, key, ++v);
    }

    /**
     * 设置int类型值
     * @param userId
     * @param key
     * @param val
     */
    public static void setInt(String userId, String key, int val) {
        setString(userId, key, val + "");
    }

    /**
     * 获取int类型值
     * @param userId
     * @param key
     * @return
     */
    public static int getInt(String userId, String key) {
        String val = getString(userId, key);
        try {
            // Null, empty or non-numeric text throws NumberFormatException and yields 0; "12"
            // gives 12, while "1.5" gives 0.
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取long类型值
     * @param userId
     * @param key
     * @return
     */
    public static long getLong(String userId, String key) {
        String val = getString(userId, key);
        try {
            // Same rule as getInt: unparsable text logs a stack trace and returns 0.
            return Long.parseLong(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }


}
