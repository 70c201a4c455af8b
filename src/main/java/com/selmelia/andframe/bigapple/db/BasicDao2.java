package com.selmelia.andframe.bigapple.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the DAOs: runs SQL on the database opened by {@link DBHelper} and maps query rows with
 * the row mappers. Batch forms run in one transaction, so a failing item undoes the batch.
 * A mapper's {@link java.sql.SQLException} comes out as {@link android.database.SQLException}.
 */
public class BasicDao2 {

    private static final String TAG = "BasicDao2";

    /** true 时以 debug 级别记录每条SQL及其参数 */
    public static boolean DEBUG = false;

    /**
     * The app's database, opened for writing.
     */
    protected SQLiteDatabase getDatabase() {
        return DBHelper.getInstance().getWritableDatabase();
    }

    /**
     * First row of the result mapped by the mapper, or null when there is no row.
     */
    public <T> T query(String sql, String[] selectionArgs, SingleRowMapper<T> mapper) {
        log(sql, selectionArgs);
        Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
        try {
            return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
        } catch (java.sql.SQLException e) {
            throw mapperFailure(sql, e);
        } finally {
            cursor.close();
        }
    }

    /**
     * Every row of the result mapped by the mapper; an empty list when there is none.
     */
    public <T> List<T> query(String sql, String[] selectionArgs, MultiRowMapper<T> mapper) {
        log(sql, selectionArgs);
        return mapAll(getDatabase().rawQuery(sql, selectionArgs), sql, mapper);
    }

    /**
     * Every row of the result as a map entry, in row order; a later row with the same key
     * replaces the earlier value. An empty map when there is no row.
     */
    public <K, V> Map<K, V> query(String sql, String[] selectionArgs, MapRowMapper<K, V> mapper) {
        log(sql, selectionArgs);
        Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
        Map<K, V> result = new LinkedHashMap<K, V>();
        try {
            int rowNum = 0;
            while (cursor.moveToNext()) {
                result.put(mapper.mapRowKey(cursor, rowNum), mapper.mapRowValue(cursor, rowNum));
                rowNum++;
            }
        } catch (java.sql.SQLException e) {
            throw mapperFailure(sql, e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Query built from its parts as by {@link SQLiteDatabase#query(String, String[], String,
     * String[], String, String, String)}, each row mapped by the mapper.
     */
    public <T> List<T> query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, MultiRowMapper<T> mapper) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null, mapper);
    }

    /**
     * Query built from its parts as by {@link SQLiteDatabase#query(boolean, String, String[],
     * String, String[], String, String, String, String)}, each row mapped by the mapper.
     */
    public <T> List<T> query(boolean distinct, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit,
            MultiRowMapper<T> mapper) {
        String sql = android.database.sqlite.SQLiteQueryBuilder.buildQueryString(distinct, table, columns,
                selection, groupBy, having, orderBy, limit);
        return query(sql, selectionArgs, mapper);
    }

    /**
     * Inserts one row.
     *
     * @return the new row id, or -1 on failure
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        log("INSERT INTO " + table, values);
        return getDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * Inserts every row, in one transaction.
     */
    public void insertBatch(String table, String nullColumnHack, List<ContentValues> valuesList) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : valuesList) {
                log("INSERT INTO " + table, values);
                db.insertOrThrow(table, nullColumnHack, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates the rows matching whereClause.
     *
     * @return the number of rows changed
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        log("UPDATE " + table + " WHERE " + whereClause + " " + values, whereArgs);
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Runs one statement without arguments (UPDATE, INSERT, DELETE ...).
     */
    public void update(String sql) {
        log(sql, null);
        getDatabase().execSQL(sql);
    }

    /**
     * Runs one statement with its arguments bound to the placeholders in order.
     *
     * @return the number of rows changed
     */
    public int update(String sql, Object[] bindArgs) {
        log(sql, bindArgs);
        SQLiteStatement statement = getDatabase().compileStatement(sql);
        try {
            bind(statement, bindArgs);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Updates with each values entry the rows its where-arguments entry matches (both lists
     * aligned by index), in one transaction.
     */
    public void updateBatch(String table, List<ContentValues> valuesList, String whereClause,
            List<String[]> whereArgsList) {
        if (valuesList.size() != whereArgsList.size()) {
            throw new IllegalArgumentException("values and where arguments differ in size: "
                    + valuesList.size() + " / " + whereArgsList.size());
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < valuesList.size(); i++) {
                log("UPDATE " + table + " WHERE " + whereClause + " " + valuesList.get(i), whereArgsList.get(i));
                db.update(table, valuesList.get(i), whereClause, whereArgsList.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the statement once for each argument array, in one transaction.
     */
    public void updateBatch(String sql, List<Object[]> bindArgsList) {
        SQLiteDatabase db = getDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (Object[] bindArgs : bindArgsList) {
                log(sql, bindArgs);
                statement.clearBindings();
                bind(statement, bindArgs);
                statement.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
        } finally {
            statement.close();
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows matching whereClause.
     *
     * @return the number of rows deleted
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        log("DELETE FROM " + table + " WHERE " + whereClause, whereArgs);
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * Deletes the rows matching whereClause once for each argument array, in one transaction.
     */
    public void deleteBatch(String table, String whereClause, List<String[]> whereArgsList) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (String[] whereArgs : whereArgsList) {
                log("DELETE FROM " + table + " WHERE " + whereClause, whereArgs);
                db.delete(table, whereClause, whereArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private <T> List<T> mapAll(Cursor cursor, String sql, MultiRowMapper<T> mapper) {
        List<T> result = new ArrayList<T>(cursor.getCount());
        try {
            int rowNum = 0;
            while (cursor.moveToNext()) {
                result.add(mapper.mapRow(cursor, rowNum++));
            }
        } catch (java.sql.SQLException e) {
            throw mapperFailure(sql, e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void bind(SQLiteStatement statement, Object[] bindArgs) {
        if (bindArgs != null) {
            for (int i = 0; i < bindArgs.length; i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, bindArgs[i]);
            }
        }
    }

    private static android.database.SQLException mapperFailure(String sql, java.sql.SQLException e) {
        android.database.SQLException failure = new android.database.SQLException(
                "Row mapping failed for: " + sql, e);
        Log.e(TAG, failure.getMessage(), e);
        return failure;
    }

    private static void log(String sql, Object args) {
        if (DEBUG) {
            String text = args instanceof Object[] ? Arrays.toString((Object[]) args) : String.valueOf(args);
            Log.d(TAG, sql + " <- " + text);
        }
    }
}
