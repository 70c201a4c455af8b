package com.selmelia.jalvilio.android.entity.log;

/** 
* @ClassName: LogBase 
* @Description: 记录log的根类
*
*/
public abstract class LogBase {
    /** 日志结束标记 */
    public static final String END = "|";

    /** 日志字段分隔符 */
    protected final String SEPARATOR;

    public LogBase() {
        // Every field in a log line is joined with this "$", so a "$" inside a field value would
        // shift every later field when the line is split.
        SEPARATOR = "$";
    }

    /** 输出一条日志 */
    public abstract void log();
}
