/*
 * Logging front end. The level methods format their message, then log() appends any throwable's
 * stack trace, resolves the tag and passes the text to each sink whose isLoggable accepts it.
 * Engines made by withTag share one sink list with their parent, so addSink or flush on any of
 * them affects all. The global tag is the fallback when withTag gets null, while setTag changes
 * only this engine's tag.
 */
package cn.drabevex.easyandroid.logging;

import android.util.Log;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each message, formatted with its arguments, to every sink that accepts its priority and
 * tag. withTag() gives an engine for one tag that shares the sinks; flush() removes them all.
 */
public class DefaultLogEngine implements LogEngine {
    /**
     * Shared by reference with every engine made by withTag; it is not copied.
     */
    private final List<LogSink> sinks;
    private String globalTag;
    /**
     * The tag the level methods pass to log; setGlobalTag resets it as well.
     */
    private String tag;

    public DefaultLogEngine() {
        this(new ArrayList<>(), "DRABEVEX_LOG");
    }

    private DefaultLogEngine(List<LogSink> sinks, String tag) {
        this.sinks = sinks;
        this.globalTag = tag;
        this.tag = tag;
    }

    @Override
    public void addSink(LogSink sink) {
        sinks.add(sink);
    }

    @Override
    public void setGlobalTag(String tag) {
        this.globalTag = tag;
        this.tag = tag;
    }

    @Override
    public LogEngine withTag(String tag) {
        // The new engine takes the given tag as both its global and current tag. withTag(null)
        // falls back to this engine's global tag, not to a tag set by setTag: after setTag("x"),
        // withTag(null) still logs under "DRABEVEX_LOG".
        return new DefaultLogEngine(sinks, tag == null ? globalTag : tag);
    }

    @Override
    public synchronized void log(int priority, String tag, String message, Throwable t) {
        // A null message becomes empty; with a throwable the text becomes the message, " : ", then
        // the stack trace.
        String text = message == null ? "" : message;
        if (t != null) {
            text = text + " : " + Log.getStackTraceString(t);
        }
        // A null tag argument falls back to this engine's current tag.
        String logTag = tag == null ? this.tag : tag;
        // Iterates over a snapshot, so a sink that adds sinks or calls flush during write causes
        // no ConcurrentModificationException.
        for (LogSink sink : new ArrayList<>(sinks)) {
            if (sink.isLoggable(priority, logTag)) {
                sink.write(priority, logTag, text);
            }
        }
    }

    @Override
    public void flush() {
        sinks.clear();
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    private static String format(String message, Object... args) {
        // Formats only when there are arguments, so "100%" with no arguments passes through
        // unchanged. With arguments, a bad specifier makes String.format throw an
        // IllegalFormatException.
        return message == null || args == null || args.length == 0 ? message : String.format(message, args);
    }

    @Override
    public void debug(String message, Object... args) {
        log(Logger.DEBUG, tag, format(message, args), null);
    }

    @Override
    public void errorWithThrowable(Throwable throwable, String message, Object... args) {
        log(Logger.ERROR, tag, format(message, args), throwable);
    }

    @Override
    public void info(String message, Object... args) {
        log(Logger.INFO, tag, format(message, args), null);
    }

    @Override
    public void verbose(String message, Object... args) {
        log(Logger.VERBOSE, tag, format(message, args), null);
    }

    @Override
    public void warn(String message, Object... args) {
        log(Logger.WARN, tag, format(message, args), null);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Logger.ASSERT, tag, format(message, args), null);
    }

    @Override
    public void json(String json, Object... args) {
        String text;
        try {
            // Parses the string and writes it back out with indentation; input that isn't JSON, or
            // is null, is logged unchanged.
            text = new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json));
        } catch (Exception e) {
            text = json;
        }
        log(Logger.DEBUG, tag, text, null);
    }

    @Override
    public void logObject(Object object) {
        // String.valueOf turns a null object into the text "null".
        log(Logger.DEBUG, tag, String.valueOf(object), null);
    }
}
