/*
 * Log sink that accepts every priority and tag and passes each line unchanged to a LogWriter.
 */
package cn.drabevex.easyandroid.logging;

/**
 * 把日志转交给 LogWriter 的日志接收器
 */
public class DelegatingLogSink implements LogSink {

    private final LogWriter writer;

    /**
     * Takes LogConfigBuilder's writer once, at construction.
     */
    public DelegatingLogSink() {
        writer = LogConfigBuilder.getInstance().getWriter();
    }

    public DelegatingLogSink(LogWriter writer) {
        this.writer = writer;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void write(int priority, String tag, String message) {
        writer.write(priority, tag, message);
    }
}
