package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * Maps each row of a query result to one list element.
 */
public interface MultiRowMapper<T> {

    /**
     * @param cursor positioned on the row
     * @param rowNum index of the row, from 0
     */
    T mapRow(Cursor cursor, int rowNum) throws SQLException;
}
