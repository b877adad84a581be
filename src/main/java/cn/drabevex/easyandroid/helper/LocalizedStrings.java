/*
 * Looks up string values by name. The name is lowercased with Locale.US, which keeps it
 * independent of the device locale, and that form serves both as the resource name and as the
 * PreferenceUtils key. The resource text, or an empty string when no such resource exists, is
 * passed to PreferenceUtils as the fallback.
 */
package cn.drabevex.easyandroid.helper;

import android.content.Context;

import cn.drabevex.easyandroid.easyjni.EasyJinUtils;
import cn.drabevex.easyandroid.util.res.ResUtils;

import java.util.Locale;

public class LocalizedStrings {
    public static String getLocalizedString(Context context, String name) {
        return PreferenceUtils.getString(context, name.toLowerCase(Locale.US), ResUtils.getStringId(context, name.toLowerCase(Locale.US)) > 0 ? context.getString(ResUtils.getStringId(context, name.toLowerCase(Locale.US))) : "");
    }
    
    public static String getDecryptedString(Context context, String name) {
        String s = "";
        if(ResUtils.getStringId(context, name.toLowerCase(Locale.US)) > 0) {
            try {
                // Any Throwable from aesDecrypt, errors included, falls back to the undecrypted
                // resource text.
                s = EasyJinUtils.aesDecrypt(context.getString(ResUtils.getStringId(context, name.toLowerCase(Locale.US))));
            } catch(Throwable e) {
                s = context.getString(ResUtils.getStringId(context, name.toLowerCase(Locale.US)));
            }
        }
        return PreferenceUtils.getEncryptedString(context, name.toLowerCase(Locale.US), s);
    }
}
