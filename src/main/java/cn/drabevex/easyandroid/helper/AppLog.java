/*
 * Static logging facade that sends each message to Logger, under either the shared TAG or a tag
 * the caller gives, with one method pair per level. Every untagged method reads TAG when it is
 * called and delegates to its tagged twin, and only the tagged twins touch Logger. initLogger
 * builds a configuration and hands it to setLoggerConfig, which calls Logger.flush() and then
 * registers a DelegatingLogSink that wraps the configuration's writer.
 */
package cn.drabevex.easyandroid.helper;

import cn.drabevex.easyandroid.logging.DelegatingLogSink;
import cn.drabevex.easyandroid.logging.LogConfigBuilder;
import cn.drabevex.easyandroid.logging.Logger;

public final class AppLog {
    /**
     * Public and mutable. Reassigning it changes the tag of every later untagged call. initLogger
     * copies whatever value is in force when it runs into the configuration, so a later change
     * does not reach that configuration.
     */
    public static String TAG = "DRABEVEX_LOG";
    
    public static void logVerbose(String message) {
        logVerboseTagged(TAG, message);
    }
    
    public static void logVerboseTagged(final String logTag, String message) {
        Logger.withTag(logTag).verbose(message);
    }
    
    public static void logDebug(String message) {
        logDebugTagged(TAG, message);
    }
    
    public static void logDebugTagged(final String logTag, String message) {
        Logger.withTag(logTag).debug(message);
    }
    
    public static void logErrorTagged(final String logTag, final Throwable error, final String message) {
        Logger.withTag(logTag).errorWithThrowable(error, message);
    }
    
    public static void logError(final Throwable error, final String message) {
        logErrorTagged(TAG, error, message);
    }

    public static void logWarn(String message) {
        logWarnTagged(TAG, message);
    }

    public static void logWarnTagged(final String logTag, String message) {
        Logger.withTag(logTag).warn(message);
    }
    
    public static void initLogger() {
        setLoggerConfig(LogConfigBuilder.newBuilder()
                .showThreadInfo(false)
                .methodCount(1)
                .methodOffset(2)
                .tag(TAG)
                .build());
    }
    
    public static void setLoggerConfig(LogConfigBuilder logConfigBuilder) {
        // Logger.flush() runs before the new sink is registered. Keep this order if the method
        // changes.
        Logger.flush();
        Logger.addSink(new DelegatingLogSink(logConfigBuilder.getWriter()));
    }
    
    public static void logInfo(final String o) {
        logInfoTagged(TAG, o);
    }
    
    public static void logInfoTagged(final String logTag, String message) {
        Logger.withTag(logTag).info(message);
    }

    public static void logWtf(final String o) {
        logWtfTagged(TAG, o);
    }
    
    public static void logWtfTagged(final String logTag, String o) {
        Logger.withTag(logTag).wtf(o);
    }

    public static void logTrace(final String message) {
        logTraceTagged(TAG, message);
    }
    
    /**
     * Trace has no level of its own: it is written through verbose, so its output looks the same
     * as logVerboseTagged output.
     */
    public static void logTraceTagged(final String logTag, final String message) {
        Logger.withTag(logTag).verbose(message);
    }

    public static void logJson(final String string) {
        logJsonTagged(TAG, string);
    }
    
    public static void logJsonTagged(final String logTag, String string) {
        Logger.withTag(logTag).json(string);
    }

    public static void logXml(final String string) {
        logXmlTagged(TAG, string);
    }
    
    /**
     * XML text goes through the debug level, unlike JSON, which uses Logger's json call.
     */
    public static void logXmlTagged(final String logTag, String string) {
        Logger.withTag(logTag).debug(string);
    }
}
