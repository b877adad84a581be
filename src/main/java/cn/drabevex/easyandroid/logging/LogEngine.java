/*
 * Contract for a logging engine: sinks added through addSink, a general log call with an optional
 * throwable, tag setters, and per-level helpers that take a message plus format arguments.
 */
package cn.drabevex.easyandroid.logging;

public interface LogEngine {

    void addSink(LogSink sink);

    /**
     * 设置全局Tag
     */
    void setGlobalTag(String tag);

    LogEngine withTag(String tag);

    void log(int priority, String tag, String message, Throwable t);

    void flush();

    void setTag(String tag);

    void debug(String message, Object... args);

    void errorWithThrowable(Throwable throwable, String message, Object... args);

    void info(String message, Object... args);

    void verbose(String message, Object... args);

    void warn(String message, Object... args);

    void wtf(String message, Object... args);

    void json(String json, Object... args);

    void logObject(Object object);
}
