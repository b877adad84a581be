/*
 * Converts a null string to an empty one before it goes into views or text.
 */
package cn.drabevex.easyandroid.helper.text;

/**
 * Makes a possibly missing string safe to show.
 */
public class StringEncoder {
    /**
     * null gives "", any other string is returned as it is.
     */
    public static String encode(String text) {
        return text == null ? "" : text;
    }
}
