/*
 * Wraps URLEncoder so callers get text back instead of a checked exception.
 */
package cn.drabevex.easyandroid.helper.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL helpers.
 */
public class UrlUtils {
    /**
     * Percent-encodes text for a query value, so "a&b=c d" gives "a%26b%3Dc+d" in UTF-8. An
     * unsupported charset leaves the text unchanged.
     */
    public static String encode(String text, String charset) {
        try {
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name such as "xyz" falls back to the raw text, which then stays
            // unencoded.
            return text;
        }
    }
}
