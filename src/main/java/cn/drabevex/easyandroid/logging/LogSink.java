/*
 * Receiver of formatted log lines, with an isLoggable check per priority and tag.
 */
package cn.drabevex.easyandroid.logging;

public interface LogSink {

    void write(int priority, String tag, String formatted);

    boolean isLoggable(int priority, String tag);
}
