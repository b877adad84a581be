/*
 * Reads and writes audio and background preferences through PreferenceUtils: the play flag, the
 * volume, the chosen audio entity stored as JSON, and two semicolon-separated lists of background
 * names. The background keys embed the app type name string, so each app type keeps its own lists.
 * The add and remove helpers rebuild the whole list string and write it back, and they rely on
 * every entry being followed by a semicolon.
 */
package cn.drabevex.buddha.common.media;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.buddha.common.R;
import cn.drabevex.buddha.common.entity.AudioEntity;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;

/**
 * Audio设置
 */
public class AudioSettings {
    /**
     * 设置Audio播放状态
     *
     * @param context
     * @param play
     */
    public static void setAudioPlaying(Context context, boolean play) {
        PreferenceUtils.putBoolean(context, "config_is_audio_play", play);
    }

    /**
     * 判断Audio是否在播放中
     *
     * @param context
     * @return
     */
    public static boolean isAudioPlaying(Context context) {
        // When nothing has been stored yet, playback counts as on.
        return PreferenceUtils.getBoolean(context, "config_is_audio_play", true);
    }

    /**
     * 保存Audio
     *
     * @param context
     * @param entity
     */
    public static void saveAudioEntity(Context context, AudioEntity entity) {
        PreferenceUtils.putString(context, "config_audio_entity", JsonUtils.toJson(entity));
    }

    /**
     * 设置Audio音量
     *
     * @param context
     * @param volume
     */
    public static void setAudioVolume(Context context, int volume) {
        PreferenceUtils.putInt(context, "config_audio_volume", volume);
    }

    public static float getAudioVolume(Context context) {
        // Volume is stored as a percentage with a default of 20 and is raised to at least 10
        // before being scaled to a float: 20 gives 0.2 and 5 gives 0.1. There is no upper bound
        // here, so 150 gives 1.5.
        int volume = PreferenceUtils.getInt(context, "config_audio_volume", 20);
        if (volume < 10) {
            volume = 10;
        }
        float f = volume * 1.0f / 100;
        return f;
    }

    /**
     * 获取保存的Audio
     *
     * @param context
     * @return
     */
    public static AudioEntity getSavedAudio(Context context) {
        String audioJson = PreferenceUtils.getString(context, "config_audio_entity", "");
        // A missing value and JSON that throws while parsing both give a fresh empty entity
        // instead of an exception.
        if (TextUtils.isEmpty(audioJson)) {
            return new AudioEntity();
        }
        try {
            AudioEntity audioEntity = JsonUtils.fromJson(audioJson, AudioEntity.class);
            return audioEntity;
        } catch (Exception ex) {
            AppLog.logError(ex, ex.getMessage());
            return new AudioEntity();
        }
    }

    /**
     * 获取设置的本地背景
     *
     * @param context
     * @return
     */
    public static String getLocalBackgrounds(Context context) {
        return PreferenceUtils.getString(context, "config_" + context.getString(R.string.text_app_type_name) + "_background_local", "");
    }

    /**
     * 获取解锁的背景
     *
     * @param context
     * @return
     */
    public static String getUnlockedBackgrounds(Context context) {
        // Unlike the local list, this key has no config_ prefix, so readers and writers must build
        // the key in the same form.
        return PreferenceUtils.getString(context, context.getString(R.string.text_app_type_name) + "_unlock_background", "");
    }

    /**
     * 设置本地背景
     *
     * @param context
     * @param localBackgrounds
     */
    public static void setLocalBackgrounds(Context context, String localBackgrounds) {
        PreferenceUtils.putString(context, "config_" + context.getString(R.string.text_app_type_name) + "_background_local", localBackgrounds);
    }

    /**
     * 增加一个本地背景
     *
     * @param context
     * @param localBackground
     */
    public static void addLocalBackground(Context context, String localBackground) {
        String localBackgrounds = getLocalBackgrounds(context);
        // The duplicate test matches any substring of the stored list, not a whole entry.
        if (!localBackgrounds.contains(localBackground)) {
            localBackgrounds += localBackground + ";";
            setLocalBackgrounds(context, localBackgrounds);
        }
    }

    /**
     * 移除本地背景
     *
     * @param context
     * @param localBackground
     */
    public static void removeLocalBackground(Context context, String localBackground) {
        String localBackgrounds = getLocalBackgrounds(context);
        // Every occurrence of the entry followed by its semicolon is removed; an entry with no
        // trailing semicolon stays in place.
        localBackgrounds = localBackgrounds.replace(localBackground + ";", "");
        setLocalBackgrounds(context, localBackgrounds);
    }

    /**
     * 增加解锁的背景
     *
     * @param context
     * @param unlockedBackground
     */
    public static void addUnlockedBackground(Context context, String unlockedBackground) {
        String unlockedBackgrounds = getUnlockedBackgrounds(context);
        // Wrapping both sides in semicolons matches whole entries. With the list bg1;bg12;, adding
        // bg1 tests ;bg1;bg12; for ;bg1; and finds it, while adding bg2 finds nothing and appends
        // bg2;.
        if (!(";" + unlockedBackgrounds).contains(";" + unlockedBackground + ";")) {
            unlockedBackgrounds += unlockedBackground + ";";
            PreferenceUtils.putString(context, context.getString(R.string.text_app_type_name) + "_unlock_background", unlockedBackgrounds);
        }
    }
}
