/*
 * Keeps the start_data table as a full snapshot: addBatchData empties it before inserting the new
 * list. getStartData returns one row whose startDate to endDate range covers the given value.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.StartData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StartDataDaoAdapter extends BasicDao2 {
    /**
     * BETWEEN is inclusive, so a value equal to startDate or endDate still matches.
     */
    private static final String FIND_START_DATA = "SELECT * FROM start_data where ? between startDate and endDate";

    /**
     * 清空后批量添加启动数据
     */
    public boolean addBatchData(List<StartData> dataList) {
        // The table is cleared before the empty check, so a null or empty list leaves it empty and
        // returns false.
        deleteStartData();
        if (Validators.isEmpty(dataList)) {
            return false;
        }

        List<ContentValues> datasList = new ArrayList<ContentValues>();
        for (StartData data : dataList) {
            datasList.add(data.toContentValues());
        }
        insertBatch("start_data", null, datasList);

        return true;
    }

    public void deleteStartData() {
        delete("start_data", null, null);
    }

    public StartData getStartData(String dateStr) {
        // An empty dateStr returns null without running the query.
        if (Validators.isEmpty(dateStr)) {
            return null;
        }

        // The mapper fills id, picUrl, startDate, endDate and init_url from the matched row.
        return query(FIND_START_DATA, new String[] {dateStr}, new SingleRowMapper<StartData>() {
            @Override
            public StartData mapRow(Cursor cursor) throws SQLException {
                StartData startData = new StartData();
                startData.setId(cursor.getString(cursor.getColumnIndex("id")));
                startData.setPicUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
                startData.setStartDate(cursor.getLong(cursor.getColumnIndex("startDate")));
                startData.setEndDate(cursor.getLong(cursor.getColumnIndex("endDate")));
                startData.setInitUrl(cursor.getString(cursor.getColumnIndex("init_url")));
                return startData;
            }
        });
    }
}
