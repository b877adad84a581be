/*
 * Answers feature questions for the rest of the app by reading named settings through
 * LocalizedStrings; only VIP status asks UserManager instead. Every switch goes through isOn, so a
 * setting is on only when its text is exactly "1"; any other value, or a missing one, reads as
 * off. Nothing is cached, so each call reflects the value stored at that moment.
 */
package cn.drabevex.easyandroid;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.helper.LocalizedStrings;

/**
 * The app's switches and its server address. Each is a setting read like the app's other
 * settings: the value the server's preload stored, else the string resource of that name.
 */
public class AppStatus {

    /** The API server that relative "/api/..." paths are joined to (setting "base_url"). */
    public static String getBaseUrl(Context context) {
        return LocalizedStrings.getLocalizedString(context, "base_url");
    }

    private static boolean isOn(Context context, String name) {
        // TextUtils.equals accepts null, so a setting that resolves to null counts as off instead
        // of throwing.
        return TextUtils.equals(LocalizedStrings.getLocalizedString(context, name), "1");
    }

    /** VIP comes from the server's user record. */
    public static boolean isVip(Context context) {
        return UserManager.isVip(context);
    }

    /** Ads are shown (setting "show_ad", which the splash also writes on a first google install). */
    public static boolean isAdEnabled(Context context) {
        return isOn(context, "show_ad");
    }

    /** Paid content is locked for users who aren't VIP. */
    public static boolean isLockEnabled(Context context) {
        return isOn(context, "lock_enable");
    }

    /** The app store is reviewing this version. */
    public static boolean isInReview(Context context) {
        return isOn(context, "in_review");
    }

    /** Invites, partner and VIP entries and feedback images are hidden. */
    public static boolean isRestrictedMode(Context context) {
        return isOn(context, "restricted_mode");
    }

    /** The policy dialog shows even after an earlier agreement. */
    public static boolean isPolicyDialogRequired(Context context) {
        return isOn(context, "policy_dialog_required");
    }

    public static boolean isVipFeatureEnabled(Context context) {
        return isOn(context, "vip_feature_enable");
    }

    public static boolean isVipFeatureHidden(Context context) {
        // Because this is the inverse of isVipFeatureEnabled, a missing vip_feature_enable setting
        // hides VIP features.
        return !isVipFeatureEnabled(context);
    }
}
