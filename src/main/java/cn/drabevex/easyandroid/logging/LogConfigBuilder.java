/*
 * Holds log formatting settings and builds a LogWriter that prefixes each message with an optional
 * thread line and up to methodCount caller frames before handing it to the printer. The static
 * instance starts as a default configuration and is replaced by whichever builder last called
 * build. Setters change the builder in place, and the writer reads the fields at write time, so a
 * setter called after build or getWriter still changes what is printed.
 */
package cn.drabevex.easyandroid.logging;

/**
 * How log lines are written: the tag, whether the thread is named, and how many caller frames
 * (from the real caller, past the frames of the logging code and AppLog) follow the message. The
 * writer prints through {@link AndroidLogPrinter}. getInstance() is the configuration built last.
 */
public class LogConfigBuilder {
    /**
     * Starts as a default configuration, so getInstance never returns null.
     */
    private static LogConfigBuilder instance = new LogConfigBuilder();

    private boolean showThreadInfo = true;
    /**
     * Kept at 0 or above by methodCount(); 0 prints no frames.
     */
    private int methodCount = 2;
    private String tag = "DRABEVEX_LOG";
    private final LogPrinter printer = new AndroidLogPrinter();

    public static LogConfigBuilder newBuilder() {
        return new LogConfigBuilder();
    }

    public static LogConfigBuilder getInstance() {
        return instance;
    }

    public LogConfigBuilder showThreadInfo(boolean showThreadInfo) {
        this.showThreadInfo = showThreadInfo;
        return this;
    }

    public LogConfigBuilder methodCount(int methodCount) {
        this.methodCount = Math.max(0, methodCount);
        return this;
    }

    /** The logging code's own frames (AppLog's among them) are found by name, so no offset is kept. */
    public LogConfigBuilder methodOffset(int methodOffset) {
        return this;
    }

    public LogConfigBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public LogConfigBuilder build() {
        // Publishes this object itself, not a copy, so later setter calls on it still change the
        // shared instance.
        instance = this;
        return this;
    }

    public LogWriter getWriter() {
        return new LogWriter() {
            @Override
            public void write(int priority, String logTag, String message) {
                StringBuilder text = new StringBuilder();
                if (showThreadInfo) {
                    text.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
                }
                // The first frames belong to the VM and to Thread.getStackTrace; firstCallerFrame
                // skips them along with the logging frames.
                StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                int start = firstCallerFrame(trace);
                // Stops at whichever limit comes first: with start 5, methodCount 2 and a trace of
                // length 6, only frame 5 is printed.
                for (int i = start; i < start + methodCount && i < trace.length; i++) {
                    text.append(trace[i].getClassName()).append('.').append(trace[i].getMethodName())
                            .append(" (").append(trace[i].getFileName()).append(':').append(trace[i].getLineNumber()).append(")\n");
                }
                text.append(message);
                // A null logTag falls back to the configured tag.
                printer.print(priority, logTag == null ? tag : logTag, text.toString());
            }
        };
    }

    /** The first frame outside this logging package and the app's log helper. */
    private static int firstCallerFrame(StackTraceElement[] trace) {
        for (int i = 0; i < trace.length; i++) {
            String name = trace[i].getClassName();
            // The java. and dalvik. prefixes skip the VM and Thread frames, the package prefix
            // skips this writer and the engine, and the AppLog prefix also covers AppLog's nested
            // classes.
            if (!name.startsWith("java.") && !name.startsWith("dalvik.") && !name.startsWith(LogConfigBuilder.class.getPackage().getName())
                    && !name.startsWith("cn.drabevex.easyandroid.helper.AppLog")) {
                return i;
            }
        }
        // No caller found; returning the length makes the frame loop print nothing.
        return trace.length;
    }
}
