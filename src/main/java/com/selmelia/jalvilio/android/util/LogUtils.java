/*
 * Wraps android.util.Log with one switch per level. Each call checks the ApplicationConfigHelper
 * flag for its level, writes to logcat, and copies the message to a daily file when dev mode is
 * on. Null messages are dropped. The exception is error(tag, Throwable), which logs an empty
 * message and writes only a non-empty exception message to the file.
 */
package com.selmelia.jalvilio.android.util;

import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;

import java.io.File;
import java.util.Date;

/**
 * <b>功能描述：</b>日志输出<br/>
 *
 */
public abstract class LogUtils {

    public static boolean allowWtf = true;

    public static void debug(String tag, String content) {
        if (content != null && ApplicationConfigHelper.isAllowD()) {
            Log.d(tag, content);
            // The level name and tag, each followed by "---", form the start of the file line,
            // before the timestamp.
            saveLog2File("debug" + "---" + tag + "---", content);
        }
    }

    public static void debug(String tag, String content, Throwable e) {
        if (content != null && ApplicationConfigHelper.isAllowD()) {
            Log.d(tag, content, e);
            saveLog2File("debug" + "---" + tag + "---", content);
        }
    }

    public static void info(String tag, String content) {
        if (content != null && ApplicationConfigHelper.isAllowI()) {
            Log.i(tag, content);
            saveLog2File("info" + "---" + tag + "---", content);
        }
    }

    public static void info(String tag, String msg, Throwable e) {
        if (msg != null && ApplicationConfigHelper.isAllowI()) {
            Log.i(tag, msg, e);
            saveLog2File("info" + "---" + tag + "---", msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (msg != null && ApplicationConfigHelper.isAllowW()) {
            Log.w(tag, msg);
            saveLog2File("warn" + "---" + tag + "---", msg);
        }
    }

    public static void warn(String tag, String msg, Throwable e) {
        if (msg != null && ApplicationConfigHelper.isAllowW()) {
            Log.w(tag, msg, e);
            saveLog2File("warn" + "---" + tag + "---", msg);
        }
    }

    /**
     * e must be non-null. The file receives only e.getMessage(), never the stack trace, and
     * nothing at all when the message is empty.
     */
    public static void error(String tag, Throwable e) {
        if (ApplicationConfigHelper.isAllowE()) {
            Log.e(tag, "", e);
            if (!Validators.isEmpty(e.getMessage())) {
                saveLog2File("error" + "---" + tag + "---", e.getMessage());
            }
        }
    }

    public static void error(String tag, String msg) {
        if (msg != null && ApplicationConfigHelper.isAllowE()) {
            Log.e(tag, msg);
            saveLog2File("error" + "---" + tag + "---", msg);
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        if (msg != null && ApplicationConfigHelper.isAllowE()) {
            Log.e(tag, msg, e);
            saveLog2File("error" + "---" + tag + "---", msg);
        }
    }

    /**
     * Bypasses the level switches and the file copy, and always logs a warning under a fixed tag.
     */
    public static void warnDeprecation(String depreacted, String replacement) {
        Log.w("PullToRefresh", "You're using the deprecated " + depreacted + " attr, please switch over to "
                + replacement);
    }

    /**
     * Does nothing outside dev mode or when the log directory cannot be created. Each line is the
     * prefix, a timestamp to the second, a colon, a tab, then the message. The file name is the
     * yyyy-MM-dd date followed directly by log.txt, so all entries of one day share a file.
     */
    private static void saveLog2File(String tag, String msg) {
        if (ApplicationConfigHelper.isDevMode()) {
            File file = new File(Constants.LOG_OUT_PATH);
            if (!file.exists()) {
                boolean success = file.mkdirs();
                if (!success) {
                    return;
                }
            }

            Date date = new Date();

            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append(tag);
            msgBuilder.append(DateUtils.date2StringBySecond(date)).append("：");
            msgBuilder.append("\t").append(msg);

            FileUtils.writeLogcat(msgBuilder.toString(), Constants.LOG_OUT_PATH
                    + DateUtils.date2String(date, "yyyy-MM-dd") + "log.txt");
        }
    }
}
