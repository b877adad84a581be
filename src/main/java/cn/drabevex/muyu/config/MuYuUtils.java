/*
 * Static helpers for app state kept in preferences. saveConfig writes the settings as one JSON
 * string and loadConfig reads them back. Unlocked backgrounds and skins are stored as lists of
 * names, each ended by ";". The remaining helpers vibrate briefly, pick a random integer in an
 * inclusive range, sleep without throwing, and parse numbers with fixed fallbacks.
 */
package cn.drabevex.muyu.config;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.muyu.entitiy.MuYuConfig;

import java.util.Random;

public class MuYuUtils {
    /**
     * Unlocked names are kept in one string, each followed by ";". Unlocking "b" after "a" stores
     * "a;b;". The check for the whole name stops it from being appended twice.
     */
    public static void unlockBackground(Context context, String backgroundName) {
        String unlockedBackgrounds = getUnlockedBackgrounds(context);
        if (!(";" + unlockedBackgrounds).contains(";" + backgroundName + ";")) {
            PreferenceUtils.putString(context, "muyu_unlock_background", unlockedBackgrounds + backgroundName + ";");
        }
    }

    /**
     * 解锁皮肤
     */
    public static void unlockSkin(Context context, String skinName) {
        String unlockedSkins = getUnlockedSkins(context);
        // Prefixing ";" lets the first stored name match as well: with "red;blue;" stored,
        // ";red;blue;" contains ";red;". A partial name such as "re" finds no ";re;" and is
        // appended.
        if (!(";" + unlockedSkins).contains(";" + skinName + ";")) {
            PreferenceUtils.putString(context, "muyu_unlock_skin", unlockedSkins + skinName + ";");
        }
    }

    public static MuYuConfig loadConfig(Context context) {
        String fishData = PreferenceUtils.getString(context, "muyu_setting_data", "");
        // When no settings have been saved yet, a fresh default config is returned rather than
        // null.
        if (TextUtils.isEmpty(fishData)) {
            return new MuYuConfig();
        }

        MuYuConfig myConfig = null;
        try {
            myConfig = JsonUtils.fromJson(fishData, MuYuConfig.class);
        } catch (Exception e) {
            AppLog.logError(e, e.getMessage());
        }
        // A parse failure is logged and, like a null parse result, falls back to defaults, so
        // callers never get null.
        return myConfig != null ? myConfig : new MuYuConfig();
    }

    public static String getUnlockedBackgrounds(Context context) {
        return PreferenceUtils.getString(context, "muyu_unlock_background", "");
    }

    public static String getUnlockedSkins(Context context) {
        return PreferenceUtils.getString(context, "muyu_unlock_skin", "");
    }

    public static void vibrate(Context context) {
        // Vibrates for 50 ms when the device has a vibrator; a null context does nothing.
        if (context == null) return;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(50);
        }
    }

    public static int randomInRange(int min, int max) {
        // Bounds may come in either order and both are inclusive: (5, 2) gives realMin 2 and range
        // 4, nextInt yields 0..3, so the result is 2..5.
        int realMin = Math.min(min, max);
        int realMax = Math.max(min, max);

        int range = realMax - realMin + 1;
        int random = new Random().nextInt(range);

        return realMin + random;
    }

    public static void saveConfig(Context context, MuYuConfig myConfig) {
        // Writes under the same key that loadConfig reads, replacing the whole stored config.
        PreferenceUtils.putString(context, "muyu_setting_data", JsonUtils.toJson(myConfig));
    }

    public static void sleepQuietly(long l) {
        // An interrupt ends the sleep early; the exception is printed and not rethrown.
        try {
            Thread.sleep(l);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static float parseFloatOrDefault(String s) {
        // Null or unparseable input is logged and yields 0.5.
        float value = 0.5f;
        try {
            value = Float.parseFloat(s);
        } catch (Exception e) {
            AppLog.logError(e, e.getMessage());
        }
        return value;
    }

    public static Long parseLongOrDefault(String s) {
        // Null or unparseable input is logged and yields 10; the result is boxed from a primitive,
        // so it is never null.
        long value = 10;
        try {
            value = Long.parseLong(s);
        } catch (Exception e) {
            AppLog.logError(e, e.getMessage());
        }
        return value;
    }

}
