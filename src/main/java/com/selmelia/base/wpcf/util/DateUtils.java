/*
 * Compares two dates by whole minutes since the epoch.
 */
package com.selmelia.base.wpcf.util;

import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * 比较两个时间（精确到分钟）
     *
     * @return date1 比 date2 晚的分钟数，早则为负
     */
    public static int compareHourAndMinute(Date date1, Date date2) {
        // Each time is truncated to its own minute, so 11:59:59 against 12:00:00 gives -1 though
        // they are one second apart.
        long minute1 = date1.getTime() / 60000L;
        long minute2 = date2.getTime() / 60000L;
        return (int) (minute1 - minute2);
    }
}
