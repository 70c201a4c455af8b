/* Stand-in for the Xiaomi MiPush SDK (com.xiaomi.*): a log sink for the push SDK. */
package com.xiaomi.channel.commonutils.logger;

/**
 * Receives the push SDK's log lines.
 */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
