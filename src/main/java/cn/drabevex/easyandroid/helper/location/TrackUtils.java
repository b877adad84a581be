/*
 * Reads the name this install is credited to, through LocalizedStrings with the track_user_name
 * key.
 */
package cn.drabevex.easyandroid.helper.location;

import android.content.Context;

import cn.drabevex.easyandroid.helper.LocalizedStrings;

/**
 * 推广追踪
 */
public class TrackUtils {

    /**
     * The user name this install is credited to: the stored "track_user_name" setting, or the
     * string resource of that name, or "".
     */
    public static String getTrackUserName(Context context) {
        return LocalizedStrings.getLocalizedString(context, "track_user_name");
    }
}
