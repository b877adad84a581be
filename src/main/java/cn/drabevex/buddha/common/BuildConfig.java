package cn.drabevex.buddha.common;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.drabevex.buddha.common";
    public static final String BUILD_TYPE = "release";
}
