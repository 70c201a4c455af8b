package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * Maps the first row of a query result to one object.
 */
public interface SingleRowMapper<T> {

    /**
     * @param cursor positioned on the first row
     */
    T mapRow(Cursor cursor) throws SQLException;
}
