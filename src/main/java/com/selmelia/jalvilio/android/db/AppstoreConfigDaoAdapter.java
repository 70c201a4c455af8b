/*
 * Reads and writes per-user string values in APPSTORE_CONFIG, keyed by owner user id and KEY_TAG
 * (an app id). When no user id is given, insert, find and isExist substitute one fixed default
 * owner id, so values stored without a user are read back without one; update instead does nothing
 * in that case. The two ForProvider methods pass their arguments straight to the base insert and
 * update.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;

public class AppstoreConfigDaoAdapter extends BasicDao2 {

    private final static String UPDATE_CONFIG          = "UPDATE APPSTORE_CONFIG SET VAL_TAG = ? WHERE OWNER_USER_ID = ? AND KEY_TAG = ?";
    private final static String FIND_CONFIG            = "SELECT VAL_TAG FROM APPSTORE_CONFIG";
    private final static String VAL_TAG                = "val_tag";

    public long insertForProvider(ContentValues values) {
        return insert("APPSTORE_CONFIG", null, values);
    }

    public int updateForProvider(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return update(table, values, whereClause, whereArgs);
    }

    /**
     * An empty appID makes the call a no-op. Nothing here checks for an existing row with the same
     * owner and key.
     */
    public void insert(String incomeUserId, String appID, String function_cfg) {

        if (!Validators.isEmpty(appID)) {
            ContentValues contentValues = new ContentValues();

            // 如果不传userID 欸个一个默认的userID
            if (Validators.isEmpty(incomeUserId)) {
                contentValues.put("OWNER_USER_ID", "00000000000000000000000000000000");
            } else {
                contentValues.put("OWNER_USER_ID", incomeUserId);
            }

            contentValues.put("KEY_TAG", appID);
            contentValues.put("VAL_TAG", function_cfg);

            insert("APPSTORE_CONFIG", null, contentValues);
        }
    }

    /**
     * Parameters arrive as value, user, app, matching the placeholder order in UPDATE_CONFIG;
     * unlike insert, an empty user id skips the update rather than using the default owner.
     */
    public void update(String function_cfg, String incomeUserId, String appID) {

        if (!Validators.isEmpty(appID) && !Validators.isEmpty(incomeUserId)) {
            String[] args = { function_cfg, incomeUserId, appID};
            update(UPDATE_CONFIG, args);
        }
    }

    /**
     * Returns an empty string for an empty appID; otherwise the base query maps the VAL_TAG column
     * of the row matched by key and owner.
     */
    public String find(String appID, String incomeUserId) {
        if (Validators.isEmpty(appID)) {
            return "";
        } else {
            // 默认ID处理

            String currentUserID = "00000000000000000000000000000000";

            if (!Validators.isEmpty(incomeUserId)) {
                currentUserID = incomeUserId;
            }

            SqlCreator sqlCreator = new SqlCreator(FIND_CONFIG, false);
            sqlCreator.and("KEY_TAG = ?", appID, true);
            sqlCreator.and("OWNER_USER_ID = ?", currentUserID, true);
            return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<String>() {

                public String mapRow(Cursor cursor) throws SQLException {
                    // VAL_TAG holds the lowercase name while the SQL selects it in uppercase;
                    // Android's cursor column lookup ignores case, which lets getColumnIndex find
                    // it.
                    return cursor.getString(cursor.getColumnIndex(VAL_TAG));
                }

            });
        }
    }

    /**
     * Repeats find's query and returns true only when the fetched value is non-empty, so a row
     * whose VAL_TAG is empty counts as absent.
     */
    public boolean isExist(String appID, String incomeUserId) {

        if (Validators.isEmpty(appID)) {
            return false;
        } else {
            // 默认ID处理

            String currentUserID = "00000000000000000000000000000000";

            if (!Validators.isEmpty(incomeUserId)) {
                currentUserID = incomeUserId;
            }

            SqlCreator sqlCreator = new SqlCreator(FIND_CONFIG, false);
            sqlCreator.and("KEY_TAG = ?", appID, true);
            sqlCreator.and("OWNER_USER_ID = ?", currentUserID, true);

            String result = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<String>() {

                public String mapRow(Cursor cursor) throws SQLException {
                    return cursor.getString(cursor.getColumnIndex(VAL_TAG));
                }

            });

            return !Validators.isEmpty(result);
        }
    }

}
