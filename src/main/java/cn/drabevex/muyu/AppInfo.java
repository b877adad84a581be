/*
 * Compile-time constants for this release build: debug off, the package name, the build type, and
 * the version code and name.
 */
package cn.drabevex.muyu;

public final class AppInfo {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "cn.drabevex.muyu";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1400;
    public static final String VERSION_NAME = "1.4.00";
}
