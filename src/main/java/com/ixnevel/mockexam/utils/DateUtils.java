/*
 * Converts a count of seconds to text, with both methods splitting it into hours, minutes and
 * seconds padded to two digits by FormatUtils.formatPlayTime.
 */
package com.ixnevel.mockexam.utils;

public class DateUtils {
    /**
     * 秒数转化为"分秒"格式
     */
    public static String parseTime(double time) {
        StringBuilder times = new StringBuilder();
        int second = (int) (time % 60);//秒数
        int branch = (int) (time / 60 % 60);//分钟数
        // 3560 gives 59.3 minutes and truncates to 0 hours; 3725 gives 1 hour, 2 minutes and 5
        // seconds, shown as 01:02分05秒.
        int hour = (int) (time / 60 > 59 ? (time / 60 / 60) : 0);//小时数
        if (hour > 0) {
            times.append(FormatUtils.formatPlayTime(hour)).append(":");
        }
        times.append(FormatUtils.formatPlayTime(branch)).append("分");
        times.append(FormatUtils.formatPlayTime(second)).append("秒");

        return times.toString();
    }

    public static String TPTime(double time) {
        StringBuilder times = new StringBuilder();
        int second = (int) (time % 60);//秒数
        int branch = (int) (time / 60 % 60);//分钟数
        int hour = (int) (time / 60 > 59 ? (time / 60 / 60) : 0);//小时数
        if (hour > 0) {
            times.append(FormatUtils.formatPlayTime(hour)).append(":");
        }
        // 3725 gives 01:02:05 and 125 gives 02:05.
        times.append(FormatUtils.formatPlayTime(branch)).append(":");
        times.append(FormatUtils.formatPlayTime(second));

        return times.toString();
    }
}
