/*
 * Reads one stored setting, the Alimama tool key, so callers need not repeat its preference name
 * and default.
 */
package cn.drabevex.android.alimama;

import android.content.Context;

import cn.drabevex.easyandroid.helper.PreferenceUtils;

public class AlimamaUtils {

    /**
     * The stored Alimama tool key ("tool_key" preference), or "" when none has been stored.
     */
    public static String getToolKey(Context context) {
        return PreferenceUtils.getString(context, "tool_key", "");
    }
}
