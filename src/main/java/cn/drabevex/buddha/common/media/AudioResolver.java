/*
 * Maps an audio name to its streaming URL: it finds the name in one string-array resource and
 * reads the URL at the same index in a second, parallel array.
 */
package cn.drabevex.buddha.common.media;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.buddha.common.R;
import cn.drabevex.buddha.common.entity.AudioEntity;

import java.util.Arrays;
import java.util.List;

/**
 * Audio解析
 */
public class AudioResolver {
    /**
     * 根据名称获取含有URL的Audio信息
     *
     * @param context
     * @param audioName
     * @return
     */
    public static AudioEntity getAudioEntity(Context context, String audioName) {
        AudioEntity entity = new AudioEntity();
        // An empty or null name returns a bare entity whose name and URL this method never sets.
        if (TextUtils.isEmpty(audioName)) {
            return entity;
        }
        List<String> names = Arrays.asList(context.getResources().getStringArray(R.array.adudio_name_buddha));
        List<String> urls = Arrays.asList(context.getResources().getStringArray(R.array.adudio_url_buddha));
        entity.setName(audioName);
        // A name missing from the names array gives index -1, and List.get then throws.
        entity.setUrl(urls.get(names.indexOf(audioName)));
        return entity;
    }

    /**
     * 根据名称获取URL
     *
     * @param context
     * @param audioName
     * @return
     */
    public static String getAudioUrl(Context context, String audioName) {
        return getAudioEntity(context, audioName).getUrl();
    }
}
