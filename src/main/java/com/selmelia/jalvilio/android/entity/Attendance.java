/*
 * Represents one attendance record for local storage: toContentValues turns it into a row for the
 * attendance_history table, and getAllColumns gives a column list for reads. Step, calorie and
 * distance are kept as strings and are parsed on demand by showHealthyData and showStepData to
 * decide whether health figures should be shown. getRequestSalt picks a timestamp from either the
 * record date or the attendance time, depending on the attendance type.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.jalvilio.android.enums.RecordFlagEnum;

import java.io.Serializable;
import java.util.Date;

public class Attendance implements Serializable {

    private static final long serialVersionUID = -131998566251519036L;

    public static final String TABLE_NAME = "attendance_history";

    public static final String USER_ID = "user_id"; // 用户id

    public static final String ATT_TIME = "att_time"; // 考勤时间

    public static final String ATT_TYPE = "att_type"; // 考勤类型（RecordFlagEnum）

    public static final String IO_TYPE = "io_type"; // 进出类型

    public static final String STEP = "step"; // 步伐数量

    public static final String CALORIE = "calorie"; // 卡路里

    public static final String DISTANCE = "distance"; // 距离

    public static final String DESCRIPTION = "description"; // 考勤描述

    public static final String IS_READED = "is_readed"; // 是否已读 1: 已读 0: 未读

    public static final String DATE = "date";

    public static final String PIC_URL = "pic_url"; // 照片链接

    private String userId;

    private int attType;

    private Date attTime;

    private String description;

    private boolean isRead;

    private Date date;

    private int ioType;

    private String step;

    private String calorie;

    private String distance;

    private String picUrl;

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(USER_ID, userId);
        // A null attendance time is stored as the current time, formatted to seconds by DateUtils;
        // the field itself stays null.
        cv.put(ATT_TIME, DateUtils.date2StringBySecond(attTime == null ? new Date() : attTime));
        cv.put(ATT_TYPE, attType);
        cv.put(IO_TYPE, ioType);
        cv.put(DESCRIPTION, description);
        if (isRead) {
            cv.put(IS_READED, 1);
        } else {
            cv.put(IS_READED, 0);
        }
        // The same current-time fallback applies to the record date.
        cv.put(DATE, DateUtils.date2StringBySecond(date == null ? new Date() : date));
        cv.put(STEP, step);
        cv.put(CALORIE, calorie);
        cv.put(DISTANCE, distance);
        cv.put(PIC_URL, picUrl);

        return cv;
    }

    public static String[] getAllColumns() {
        // Lists ten columns; IO_TYPE is written by toContentValues but is not in this list.
        return new String[] {USER_ID, ATT_TIME, ATT_TYPE, DESCRIPTION, IS_READED, DATE, STEP, CALORIE, DISTANCE,
                PIC_URL};
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAttType() {
        return attType;
    }

    public void setAttType(int attType) {
        this.attType = attType;
    }

    public Date getAttTime() {
        return attTime;
    }

    public void setAttTime(Date attTime) {
        this.attTime = attTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getIoType() {
        return ioType;
    }

    public void setIoType(int ioType) {
        this.ioType = ioType;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean showHealthyData() {
        boolean bool = false;
        // The numeric checks run only when at least one of the four fields has text; if all four
        // are empty, the method returns false.
        if (!TextUtils.isEmpty(step) || !TextUtils.isEmpty(calorie) || !TextUtils.isEmpty(distance)
                || !TextUtils.isEmpty(picUrl)) {
            try {
                // The fields are tried in the order step, calorie, distance, and the first
                // positive one returns true. Any parse failure, including a null or decimal
                // string, jumps to the catch and skips the remaining fields. For example, step
                // "0", calorie "" and distance "12" stops at calorie, so the result then depends
                // only on picUrl.
                int a = Integer.parseInt(step);
                if (a > 0) {
                    return true;
                }
                a = Integer.parseInt(calorie);
                if (a > 0) {
                    return true;
                }
                a = Integer.parseInt(distance);
                if (a > 0) {
                    return true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Reached after the numeric checks fail or throw, so a photo alone is enough to return
            // true.
            if (!TextUtils.isEmpty(picUrl)) {
                return true;
            }
        }
        return bool;
    }

    public boolean showStepData() {
        boolean bool = false;
        // Uses the same parsing as showHealthyData but has no photo fallback. Step "5" returns
        // true at once, while step "x" throws before calorie and distance are read and so gives
        // false.
        if (!TextUtils.isEmpty(step) || !TextUtils.isEmpty(calorie) || !TextUtils.isEmpty(distance)) {
            try {
                int a = Integer.parseInt(step);
                if (a > 0) {
                    return true;
                }
                a = Integer.parseInt(calorie);
                if (a > 0) {
                    return true;
                }
                a = Integer.parseInt(distance);
                if (a > 0) {
                    return true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return bool;
    }

    /**
     * WSK类型取date的时间，其余取考勤时间
     * 
     * @return
     */
    public long getRequestSalt() {
        // Unlike toContentValues, there is no current-time fallback here, so a null date for WSK,
        // or a null attTime otherwise, throws NullPointerException. The result is milliseconds
        // since the epoch.
        if (attType == RecordFlagEnum.WSK.getValue()) {
            return date.getTime();
        } else {
            return attTime.getTime();
        }
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

}
