/*
 * Read-only key-value pair with no setters; both fields are null until filled by parsing.
 */
package cn.drabevex.android.preload;

/**
 * One server-driven setting from the preload list: PreloadRepository stores value in the
 * preferences under key, where LocalizedStrings reads it back.
 */
public class Preload {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
