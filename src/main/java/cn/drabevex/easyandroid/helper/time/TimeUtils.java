/*
 * Converts server timestamps into relative phrases for display, falling back to the raw text when
 * parsing fails.
 */
package cn.drabevex.easyandroid.helper.time;

import android.content.Context;
import android.text.format.DateUtils;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

/**
 * Formats the server's "yyyy-MM-dd HH:mm:ss" times for display.
 */
public class TimeUtils {
    /**
     * The formatter is immutable and thread-safe, so one shared instance serves all calls.
     */
    private static final DateTimeFormatter SERVER_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Gives the time relative to now at minute resolution, such as "5 minutes ago" or
     * "2 days ago", in the device language. Text that is not in the server format is returned as
     * it is.
     */
    public static CharSequence formatTime(Context context, String time) {
        try {
            // The text is parsed without a zone, so it is read as the device's local time.
            LocalDateTime dateTime = LocalDateTime.parse(time, SERVER_TIME_FORMATTER);
            long now = System.currentTimeMillis();
            // ago is how long before now the time was, and now - ago turns it into epoch millis. A
            // time 5 minutes in the past gives ago 300000 and "5 minutes ago"; a future time gives
            // a negative ago and a future phrase.
            long ago = Duration.between(dateTime, LocalDateTime.now()).toMillis();
            return DateUtils.getRelativeTimeSpanString(now - ago, now, DateUtils.MINUTE_IN_MILLIS);
        } catch (DateTimeParseException e) {
            return time;
        }
    }
}
