/*
 * Builds a language tag such as "zh-CN" from the resources' configuration locale, replacing any
 * underscores with hyphens.
 */
package cn.drabevex.easyandroid.location;

import android.content.Context;

public class LocaleUtils {

    /**
     * 获取当前系统的语言和地区组合的字符串
     *
     * @return “en-US”、“zh-CN”和“zh-TW”
     */
    public static String getLanguageTag(Context context) {
        return context.getResources().getConfiguration().locale.toLanguageTag().replace("_", "-");
    }
}
