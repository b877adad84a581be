/*
 * Static helpers for the app: random ranges, a sleep, number parsing with fixed fallbacks,
 * settings stored as JSON in preferences, lists of unlocked skin and background ids, and a short
 * vibration.
 */
package cn.drabevex.muyu.util;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.muyu.entitiy.MuYuConfig;

import java.util.Random;

public class MuYuUtil {

    /**
     * Argument order does not matter and both bounds are included, e.g. (5, 2) gives min 2, span 3
     * and nextInt(4), so the result is 2 to 5.
     */
    public static int randomInt(int bounds1, int bounds2){
        int min =Math.min(bounds1, bounds2);
        int max = Math.max(bounds1, bounds2) - min; // 得到最大值和最小值的范围
        return min + new Random().nextInt(max + 1);
    }

    public static void sleep(long millis){
        try {
            // An interrupt is printed and not rethrown, so the call just returns early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static float toFloat(String strFloat){
        // Null or unparsable input logs the error and returns 0.5f.
        float ret = 0.5f;
        try {
            ret = Float.parseFloat(strFloat);
        }catch (Exception e){
            LogUtils.e(e, e.getMessage());
        }
        return ret;
    }

    public static Long toLong(String strLong){
        // Falls back to 10 on any parse failure; the value is boxed on return.
        long ret = 10L;
        try {
            ret = Long.parseLong(strLong);
        }catch (Exception e){
            LogUtils.e(e, e.getMessage());
        }
        return ret;
    }

    public static MuYuConfig getSettingConfig(Context context){
        String configJson = PreferencesUtils.get(context, "muyu_setting_data", "");
        if(TextUtils.isEmpty(configJson)){
            return new MuYuConfig();
        }
        MuYuConfig config = null;
        try {
            config = GsonUtils.fromJson(configJson, MuYuConfig.class);
        }catch (Exception e){
            LogUtils.e(e, e.getMessage());
        }
        // A missing key, bad JSON or JSON that parses to null all yield a default MuYuConfig, so
        // callers never get null.
        return config == null ? new MuYuConfig() : config;
    }

    public static void saveSettingConfig(Context context, MuYuConfig config){
        PreferencesUtils.set(context, "muyu_setting_data", GsonUtils.toJson(config));
    }

    public static String getUnLockSkin(Context context){
        return PreferencesUtils.get(context, "muyu_unlock_skin", "");
    }

    public static void addUnLockSkin(Context context, String skinId){
        String unlockedSkins = getUnLockSkin(context);
        // The stored list ends each id with ";", and the added leading ";" matches only whole ids.
        // With "a1;b2;", adding "b" appends to give "a1;b2;b;", while adding "b2" writes nothing.
        if (!(";" + unlockedSkins).contains(";" + skinId + ";")) {
            PreferencesUtils.set(context, "muyu_unlock_skin", unlockedSkins + skinId + ";");
        }
    }

    public static String getUnLockBackground(Context context){
        return PreferencesUtils.get(context, "muyu_unlock_background", "");
    }

    public static void addUnLockBackground(Context context, String backgroundId){
        String unlockedBackgrounds = getUnLockBackground(context);
        // Same whole-id check and append as for skins, under its own key.
        if (!(";" + unlockedBackgrounds).contains(";" + backgroundId + ";")) {
            PreferencesUtils.set(context, "muyu_unlock_background", unlockedBackgrounds + backgroundId + ";");
        }
    }

    public static void playVibrate(Context context) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {// 判断手机硬件是否有震动马达
            // Vibrates for 50 milliseconds.
            vibrator.vibrate(50);
        }
    }

}
