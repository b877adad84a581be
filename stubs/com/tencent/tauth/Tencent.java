// Stand-in for the QQ open SDK (com.tencent.tauth, not served): keeps the user's permission grant.
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
