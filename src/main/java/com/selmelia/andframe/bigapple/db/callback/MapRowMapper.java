package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * Maps each row of a query result to one map entry; a later row with the same key replaces the
 * earlier one.
 */
public interface MapRowMapper<K, V> {

    /**
     * @param cursor positioned on the row
     * @param rowNum index of the row, from 0
     */
    K mapRowKey(Cursor cursor, int rowNum) throws SQLException;

    /**
     * @param cursor positioned on the row
     * @param rowNum index of the row, from 0
     */
    V mapRowValue(Cursor cursor, int rowNum) throws SQLException;
}
