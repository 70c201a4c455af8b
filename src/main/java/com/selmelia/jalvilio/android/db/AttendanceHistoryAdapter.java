/*
 * Keeps a local history of attendance records per user in attendance_history, with de-duplicated
 * inserts, pruning, a read flag and date-window queries. Timestamps go in and out as strings
 * through DateUtils: writes and filters use date2StringBySecond and reads parse with
 * string2DateTime, and range filters compare att_time against those strings. deleteHistory calls
 * getLastHistoryTime to anchor its cutoff to the newest record, and the two private mappers share
 * one mapping so full and single-row reads fill the same fields.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.Attendance;
import com.selmelia.jalvilio.android.util.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttendanceHistoryAdapter extends BasicDao2 {

    private final static String FIND_ATTENDANCE_HISTORY = "SELECT * FROM attendance_history";

    /**
     * Synchronized so concurrent calls on the same instance cannot both find a record missing and
     * insert it twice; a record counts as present when user, att_time at second precision and
     * att_type all match. A null array is ignored.
     */
    public synchronized void addHistory(Attendance... atts) {
        if (atts != null)
            for (Attendance att : atts) {
                boolean exist = false;
                SqlCreator sqlCreator = new SqlCreator(FIND_ATTENDANCE_HISTORY, false);
                sqlCreator.and("user_id = ? ", att.getUserId(), true);
                sqlCreator.and("att_time= ? ",
                        DateUtils.date2StringBySecond(att.getAttTime()), true);
                sqlCreator.and("att_type= ? ", att.getAttType() + "", true);
                Attendance a = query(sqlCreator.getSQL(), sqlCreator.getArgs(),
                        new SingleRowMapper<Attendance>() {

                            // Only the non-null result matters here; the fields this mapper fills
                            // are never read.
                            @Override
                            public Attendance mapRow(Cursor cursor) throws SQLException {
                                Attendance a = new Attendance();
                                a.setUserId(cursor.getString(cursor
                                        .getColumnIndex("user_id")));
                                a.setAttType(cursor.getInt(cursor
                                        .getColumnIndex("att_type")));
                                a.setAttTime(DateUtils.string2DateTime(cursor.getString(cursor
                                        .getColumnIndex("att_time"))));
                                a.setPicUrl(cursor.getString(cursor
                                        .getColumnIndex("pic_url")));
                                return a;
                            }
                        });
                if (a != null) {
                    exist = true;
                }
                if (!exist)
                    insert("attendance_history", null, att.toContentValues());
            }
    }

    public void deleteHistory(String userId) {
        if (userId != null) {
            Date lastAttTime = getLastHistoryTime(userId);
            // With no records for the user there is nothing to anchor to, so nothing is deleted.
            if (lastAttTime != null) {
                // The cutoff is relative to the newest stored record, not the current time:
                // getStartDate of get7DayBefore of that time, and rows strictly earlier are
                // deleted.
                Date lastAttTime_7DayBefore =DateUtils.getStartDate(DateUtils.get7DayBefore(lastAttTime));
                delete("attendance_history", "user_id=? and att_time< ?",
                        new String[] { userId,DateUtils.date2StringBySecond(lastAttTime_7DayBefore) });
            }
        }
    }

    /**
     * Removes all of a user's rows regardless of date, unlike deleteHistory; a null user id does
     * nothing.
     */
    public void deleteAllHistory(String userId){
    	if (userId != null) {
    		
				delete("attendance_history", "user_id=?",
						new String[] { userId });

		}
    }
    /**
     * 根据用户ID将刷脸通知修改成已查看
     *
     * @param userId
     */
    public void modifyReaded(String userId) {
        // Marks every row of the user as read; AttMultiRowMapper turns is_readed 1 back into true.
        if (!Validators.isEmpty(userId)) {
            ContentValues v = new ContentValues();
            v.put("is_readed", 1);
            update("attendance_history", v, "user_id=?", new String[] {userId});
        }
    }

    public Date getLastHistoryTime(String userId) {
        SqlCreator sqlCreator = new SqlCreator(FIND_ATTENDANCE_HISTORY, false);
        sqlCreator.and("user_id = ? ", userId, true);
        sqlCreator.orderByDesc("att_time");
        // LIMIT is appended after getSQL so it follows the ORDER BY; placing it earlier would be
        // invalid SQL.
        String limit=" limit 1";
        return  query(sqlCreator.getSQL()+limit, sqlCreator.getArgs(), new SingleRowMapper<Date>() {

            @Override
            public Date mapRow(Cursor cursor) throws SQLException {
            	String date=	cursor.getString(cursor
                        .getColumnIndex("att_time"));
                return DateUtils.string2DateTime(date);
            }
        });

    }

    public Attendance getLastHistory(String userId) {
        SqlCreator sqlCreator = new SqlCreator(FIND_ATTENDANCE_HISTORY, false);
        sqlCreator.and("user_id = ? ", userId, true);
        sqlCreator.orderByDesc("att_time");
        String limit = " limit 1";
        Attendance att=query(sqlCreator.getSQL() + limit, sqlCreator.getArgs(),
                new AttSingleRowMapper());

        return att;
    }

    public List<Attendance> getAttendanceHistory(String userId, Date begin) {
        // Note the names: startDate is the end of begin's day and is the upper bound, endtDate is
        // the start of the day from get7DayBefore and is the lower bound; both bounds are
        // exclusive and results come newest first.
        Date startDate = DateUtils.getEndDate(begin);
        Date endtDate = DateUtils.getStartDate(DateUtils.get7DayBefore(begin));

        List<Attendance> attList = new ArrayList<Attendance>();
        SqlCreator sqlCreator = new SqlCreator(FIND_ATTENDANCE_HISTORY, false);
        sqlCreator.and("user_id = ? ", userId, true);
        sqlCreator.and("att_time < ?", DateUtils.date2StringBySecond(startDate), true);
        sqlCreator.and("att_time > ?", DateUtils.date2StringBySecond(endtDate), true);
        sqlCreator.orderByDesc("att_time");
        attList = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new AttMultiRowMapper());
        return attList;
    }

    /**
     * Fills every mapped column, including io_type, description, step, calorie, distance and date,
     * which the inline mapper in addHistory leaves out.
     */
    private class AttMultiRowMapper implements MultiRowMapper<Attendance> {

        @Override
        public Attendance mapRow(Cursor cursor, int rowNum) throws SQLException {
            Attendance a = new Attendance();
            a.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            a.setAttType(cursor.getInt(cursor.getColumnIndex("att_type")));
            a.setIoType(cursor.getInt(cursor.getColumnIndex("io_type")));
            a.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            a.setRead(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1 ? true
                : false);
            a.setAttTime(DateUtils.string2DateTime(cursor.getString(cursor
                    .getColumnIndex("att_time"))));
            a.setDate(DateUtils.string2DateTime(cursor.getString(cursor
                    .getColumnIndex("date"))));
            a.setStep(cursor.getString(cursor
                    .getColumnIndex("step")));
            a.setCalorie(cursor.getString(cursor
                    .getColumnIndex("calorie")));
            a.setDistance(cursor.getString(cursor
                    .getColumnIndex("distance")));
            a.setPicUrl(cursor.getString(cursor.getColumnIndex("pic_url")));
            return a;
        }

    }

    private class AttSingleRowMapper implements SingleRowMapper<Attendance> {

        @Override
        public Attendance mapRow(Cursor cursor) throws SQLException {
            // Delegates with rowNum 0 so single-row reads stay in step with AttMultiRowMapper
            // whenever a column is added there.
            return new AttMultiRowMapper().mapRow(cursor, 0);
        }

    }

}
