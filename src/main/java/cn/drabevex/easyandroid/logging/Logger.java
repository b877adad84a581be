package cn.drabevex.easyandroid.logging;

/**
 * Static front for one shared LogEngine. Every call is handed to that engine.
 */
public final class Logger {

    /**
     * These mirror android.util.Log values, so priorities can go straight to Log.println.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int ASSERT = android.util.Log.ASSERT;

    /**
     * The {@link LogEngine} used by all static methods.
     *
     * @see DefaultLogEngine
     */
    private static LogEngine engine = new DefaultLogEngine();

    private Logger() {
    }

    /**
     * Changes the default / initial {@link LogEngine}
     *
     * @param newEngine The {@link LogEngine} to replace the current instance.
     */
    public static void setEngine(LogEngine newEngine) {
        // Replaces the engine for all later calls. Passing null makes every later call throw
        // NullPointerException.
        engine = newEngine;
    }

    /**
     * Redirected to {@link LogEngine#addSink(LogSink)}.
     *
     * @param sink The {@link LogSink} to add.
     */
    public static void addSink(LogSink sink) {
        engine.addSink(sink);
    }

    /**
     * Redirected to {@link LogEngine#setGlobalTag(String)}.
     *
     * @param tag Tag for the global logger (can be null).
     */
    public static void setGlobalTag(String tag) {
        engine.setGlobalTag(tag);
    }


    /**
     * Redirected to {@link LogEngine#withTag(String)}.
     *
     * @param tag Tag for this single local logger (can be null).
     * @return {@link LogEngine} logger engine.
     */
    public static LogEngine withTag(String tag) {
        return engine.withTag(tag);
    }

    /**
     * Redirected to {@link LogEngine#log(int, String, String, Throwable)}.
     *
     * @param priority Log priority.
     * @param tag      Log tag.
     * @param message  Log message.
     * @param t        Log throwable (can be null).
     */
    public static void log(int priority, String tag, String message, Throwable t) {
        engine.log(priority, tag, message, t);
    }

    /**
     * Redirected to {@link LogEngine#flush()}.
     */
    public static void flush() {
        engine.flush();
    }

    /**
     * Redirected to {@link LogEngine#setTag(String)}.
     */
    public static void setTag(String tag) {
        engine.setTag(tag);
    }

    /**
     * Redirected to {@link LogEngine#debug(String, Object...)}.
     */
    public static void debug(String message, Object... args) {
        engine.debug(message, args);
    }

    /**
     * Redirected to {@link LogEngine#errorWithThrowable(Throwable, String, Object...)} without a throwable.
     */
    public static void error(String message, Object... args) {
        // Logs an error with no throwable.
        engine.errorWithThrowable(null, message, args);
    }

    /**
     * Redirected to {@link LogEngine#errorWithThrowable(Throwable, String, Object...)}.
     */
    public static void errorWithThrowable(Throwable throwable, String message, Object... args) {
        engine.errorWithThrowable(throwable, message, args);
    }

    /**
     * Redirected to {@link LogEngine#info(String, Object...)}.
     */
    public static void info(String message, Object... args) {
        engine.info(message, args);
    }

    /**
     * Redirected to {@link LogEngine#verbose(String, Object...)}.
     */
    public static void verbose(String message, Object... args) {
        engine.verbose(message, args);
    }

    /**
     * Redirected to {@link LogEngine#wtf(String, Object...)}.
     */
    public static void wtf(String message, Object... args) {
        engine.wtf(message, args);
    }

    /**
     * Redirected to {@link LogEngine#json(String, Object...)}.
     */
    public static void json(String json, Object... args) {
        engine.json(json, args);
    }

    /**
     * Redirected to {@link LogEngine#logObject(Object)}.
     */
    public static void logObject(Object object) {
        engine.logObject(object);
    }
}
