/*
 * Chooses between a server message and the caller's fallback; TextUtils.isEmpty treats null like
 * "", so both give defaultMessage.
 */
package cn.drabevex.easyandroid.helper;

import android.content.Context;
import android.text.TextUtils;

/**
 * Picks the text to show for a request result.
 */
public class MessageUtil {
    /**
     * The server message when it has text, otherwise defaultMessage. Example: "" with "Loading
     * failed" gives "Loading failed".
     */
    public static String getMessage(Context context, String message, String defaultMessage) {
        return TextUtils.isEmpty(message) ? defaultMessage : message;
    }
}
