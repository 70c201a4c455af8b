/*
 * Collects the app's date rules: formatting and parsing with fixed patterns (basic formats
 * delegated to the framework), calendar arithmetic, day boundaries, and relative labels for chats,
 * class posts, notices and login times. Day comparisons format both dates as yyyy-MM-dd and
 * compare the strings, so "today" and "yesterday" follow the device's default time zone.
 */
package com.selmelia.jalvilio.android.util;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类：应用内各处显示时间的规则，以及数据库里日期字符串的读写。
 * 基本格式的读写交给框架的 {@link com.selmelia.andframe.bigapple.utils.DateUtils}。
 */
public abstract class DateUtils {

    /** 星期显示，下标 0 为星期日（与 Calendar.DAY_OF_WEEK - 1 对应） */
    public static final String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Millisecond units; DAY is a fixed 24 hours, used for the end of day and for the day counts
     * in login labels.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 按毫秒格式 yyyy-MM-dd HH:mm:ss.SSS 输出，null 返回 null
     */
    public static String date2String(Date date) {
        if (date == null) {
            return null;
        }
        // Null is checked here first so callers get null back instead of reaching the framework.
        return com.selmelia.andframe.bigapple.utils.DateUtils.date2String(date);
    }

    /**
     * 按给定格式输出，null 返回空串
     */
    public static String date2String(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new formatter per call, since SimpleDateFormat is not thread-safe; an invalid pattern
        // throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 按给定格式输出毫秒时间
     */
    public static String date2String(long time, String pattern) {
        return date2String(new Date(time), pattern);
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String date2StringBySecond(Date date) {
        if (date == null) {
            return "";
        }
        return com.selmelia.andframe.bigapple.utils.DateUtils.date2StringBySecond(date);
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String date2StringByMinute(Date date) {
        return date2String(date, "yyyy-MM-dd HH:mm");
    }

    public static String date2StringByMinute(long time) {
        return date2String(new Date(time), "yyyy-MM-dd HH:mm");
    }

    /**
     * yyyy-MM-dd
     */
    public static String date2StringByDay(Date date) {
        return date2String(date, "yyyy-MM-dd");
    }

    /**
     * 当年只显示 MM-dd，其他年份显示 yyyy-MM-dd
     */
    public static String date2ShortStringByYear(Date date) {
        if (date == null) {
            return "";
        }
        if (isSameYear(date, new Date())) {
            return date2String(date, "MM-dd");
        }
        return date2String(date, "yyyy-MM-dd");
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String currentDate2String() {
        return date2StringBySecond(new Date());
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss
     */
    public static Date string2DateTime(String str) {
        return com.selmelia.andframe.bigapple.utils.DateUtils.string2DateTime(str);
    }

    /**
     * 解析默认格式：先按 yyyy-MM-dd HH:mm:ss，再按 yyyy-MM-dd（date2StringByDay 的输出）
     */
    public static Date string2Date(String str) {
        Date date = string2DateTime(str);
        // Falls back to the date-only pattern, so a value written by date2StringByDay parses to
        // that day's midnight.
        if (date == null) {
            date = string2Date(str, "yyyy-MM-dd");
        }
        return date;
    }

    public static Date string2Date(String str, String pattern) {
        return com.selmelia.andframe.bigapple.utils.DateUtils.string2Date(str, pattern);
    }

    /**
     * 按格式解析为毫秒，解析失败返回 0
     */
    public static long stringToLong(String str, String pattern) {
        Date date = string2Date(str, pattern);
        // 0 is the failure value, the same number as the epoch itself.
        return date == null ? 0 : date.getTime();
    }

    public static String longToString(long time, String pattern) {
        return date2String(new Date(time), pattern);
    }

    public static long dateToLong(Date date) {
        // Null gives 0, matching the failure value of stringToLong.
        return date == null ? 0 : date.getTime();
    }

    public static Date addMinute(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    public static Date addHour(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        // A null date counts as the epoch instead of failing, so addDay(null, 1) gives the epoch
        // plus one day.
        c.setTime(date == null ? new Date(0) : date);
        c.add(field, amount);
        return c.getTime();
    }

    /**
     * 今天 00:00:00.000
     */
    public static Date currentStartDate() {
        return getStartDate(new Date());
    }

    /**
     * 当天 00:00:00.000
     */
    public static Date getStartDate(Date date) {
        Calendar c = Calendar.getInstance();
        // getInstance uses the default zone, so the result is local midnight.
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 当天 23:59:59.999
     */
    public static Date getEndDate(Date date) {
        // Start of day plus 24 hours minus 1 ms, which is 23:59:59.999 on a day of normal length.
        return new Date(getStartDate(date).getTime() + DAY - 1);
    }

    /**
     * 7 天前的同一时刻
     */
    public static Date get7DayBefore(Date date) {
        // Calendar arithmetic keeps the wall-clock time across a daylight-saving change instead of
        // subtracting exactly 7×24 hours.
        return addDay(date, -7);
    }

    /**
     * 指定年月日的 00:00，month 从 1 开始
     */
    public static Date getDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time and milliseconds that getInstance filled in; month 1 maps
        // to Calendar's 0, its January.
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }

    /**
     * 毫秒时间在当月中的日（1-31）
     */
    public static int getDayInMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 星期几，例如 "星期一"
     */
    public static String getWeekOfDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, hence the -1 into weekDays.
        return weekDays[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * HH:mm
     */
    public static String getTimeIgnoreSecond(Date date) {
        return date2String(date, "HH:mm");
    }

    /**
     * 刷新时间显示 MM-dd HH:mm
     */
    public static String getTime(Date date) {
        return date2String(date, "MM-dd HH:mm");
    }

    /**
     * 上传文件按日期分目录：yyyy/MM/dd/
     */
    public static String getIndexName() {
        // Built from the current date on each call, so uploads around midnight can land in
        // different folders.
        return date2String(new Date(), "yyyy/MM/dd") + "/";
    }

    /**
     * 办公上传目录：/upload/oa/{schoolId}/yyyy/MM/dd/
     */
    public static String getOAUploadPath(String schoolId) {
        return "/upload/oa/" + schoolId + "/" + getIndexName();
    }

    /**
     * 迟到、早退时长：x小时y分钟（不足一分钟按一分钟）
     */
    public static String getRemainTime(long millis) {
        // Rounds up to whole minutes: 61000 ms gives 2 and 0 gives 0分钟; then 125 minutes shows as
        // 2小时5分钟 and exactly 120 as 2小时.
        long minutes = (millis + MINUTE - 1) / MINUTE;
        long hours = minutes / 60;
        minutes = minutes % 60;
        if (hours > 0) {
            return hours + "小时" + (minutes > 0 ? minutes + "分钟" : "");
        }
        return minutes + "分钟";
    }

    public static boolean isInOneDay(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return false;
        }
        // Same calendar day in the default time zone, decided by comparing yyyy-MM-dd strings.
        return date2StringByDay(d1).equals(date2StringByDay(d2));
    }

    public static boolean isInOneDay(long t1, long t2) {
        return isInOneDay(new Date(t1), new Date(t2));
    }

    private static boolean isSameYear(Date d1, Date d2) {
        return date2String(d1, "yyyy").equals(date2String(d2, "yyyy"));
    }

    /**
     * 会话列表、消息的时间：今天 HH:mm，昨天 "昨天 HH:mm"，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm
     */
    public static String getChatDateString(Date date) {
        if (date == null) {
            return "";
        }
        Date now = new Date();
        // Checked in order today, yesterday, this year, older; the first match wins, so a time
        // from yesterday that falls in the previous year still shows 昨天.
        if (isInOneDay(date, now)) {
            return date2String(date, "HH:mm");
        }
        if (isInOneDay(date, addDay(now, -1))) {
            return "昨天 " + date2String(date, "HH:mm");
        }
        if (isSameYear(date, now)) {
            return date2String(date, "MM-dd HH:mm");
        }
        return date2String(date, "yyyy-MM-dd HH:mm");
    }

    public static String getChatDateString(long time) {
        return getChatDateString(new Date(time));
    }

    /**
     * 分类列表的时间：今天 HH:mm，昨天 "昨天"，今年 MM-dd，更早 yyyy-MM-dd
     */
    public static String getChatDateString2(Date date) {
        if (date == null) {
            return "";
        }
        Date now = new Date();
        if (isInOneDay(date, now)) {
            return date2String(date, "HH:mm");
        }
        if (isInOneDay(date, addDay(now, -1))) {
            // Yesterday drops the time here, unlike getChatDateString.
            return "昨天";
        }
        return date2ShortStringByYear(date);
    }

    /**
     * 班级圈、圈子帖子的时间：刚刚、x分钟前、x小时前、昨天 HH:mm、MM-dd HH:mm、yyyy-MM-dd
     */
    public static String getClassDateString(long time) {
        Date date = new Date(time);
        Date now = new Date();
        long diff = now.getTime() - time;
        // The diff >= 0 guards keep future times (negative diff) out of the relative labels; they
        // fall to the date forms below.
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        // Reached only for one hour or more earlier today; division truncates, so 90 minutes shows
        // 1小时前.
        if (diff >= 0 && isInOneDay(date, now)) {
            return diff / HOUR + "小时前";
        }
        if (isInOneDay(date, addDay(now, -1))) {
            return "昨天 " + date2String(date, "HH:mm");
        }
        if (isSameYear(date, now)) {
            return date2String(date, "MM-dd HH:mm");
        }
        // Older years drop the time of day, unlike the chat label.
        return date2String(date, "yyyy-MM-dd");
    }

    public static String getClassDateString(Date date) {
        return date == null ? "" : getClassDateString(date.getTime());
    }

    /**
     * 通知发送时间：今天 HH:mm，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm
     */
    public static String getSendTimeString(long time) {
        Date date = new Date(time);
        Date now = new Date();
        // No yesterday case here: a time from yesterday shows as MM-dd HH:mm.
        if (isInOneDay(date, now)) {
            return date2String(date, "HH:mm");
        }
        if (isSameYear(date, now)) {
            return date2String(date, "MM-dd HH:mm");
        }
        return date2String(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * 班级成员最近登录：x分钟前 / x小时前 / x天前，超过 30 天显示日期
     */
    public static String getClassLoginTimeStr(Long time) {
        // A null or non-positive time means no login and shows nothing.
        if (time == null || time <= 0) {
            return "";
        }
        long diff = System.currentTimeMillis() - time;
        if (diff < HOUR) {
            // Under a minute shows 1分钟前 through the max; a future time (negative diff) also lands
            // here as 1分钟前.
            return Math.max(diff / MINUTE, 1) + "分钟前登录";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前登录";
        }
        // Counted in whole 24-hour periods, so 47 hours gives 1天前; at 30 days or more the date is
        // shown instead.
        if (diff < 30 * DAY) {
            return diff / DAY + "天前登录";
        }
        return date2String(new Date(time), "yyyy-MM-dd") + "登录";
    }

    /**
     * 公文时间：服务器给 yyyy-MM-dd HH:mm:ss，今天显示 HH:mm，今年显示 MM-dd，更早 yyyy-MM-dd
     */
    public static String officeDocTimeRule(String time) {
        if (Validators.isEmpty(time)) {
            return "";
        }
        // Parses both the full and the date-only form; unparseable text is shown unchanged rather
        // than blanked.
        Date date = string2Date(time);
        if (date == null) {
            return time;
        }
        Date now = new Date();
        if (isInOneDay(date, now)) {
            return date2String(date, "HH:mm");
        }
        return date2ShortStringByYear(date);
    }
}
