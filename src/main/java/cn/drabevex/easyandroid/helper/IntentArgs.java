/*
 * Turns a query-style string such as "id=7&name=a%20b" into a key/value map. The string is either
 * passed in directly or taken from the calling Activity's "args" string extra. parseArgs splits on
 * '&' and hands each piece to putArg, which URL-decodes the value and stores it. The returned map
 * is never null and is empty when there is nothing to read.
 */
package cn.drabevex.easyandroid.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

public class IntentArgs {
    /**
     * Only an Activity carries an Intent here. Any other Context, or an Activity without the
     * extra, yields an empty map.
     */
    public static ArrayMap<String, String> getActivityArgs(Context context) {
        if(context != null && context instanceof Activity) {
            Intent intent = ((Activity)context).getIntent();
            if(intent != null && intent.hasExtra("args")) {
                return parseArgs(intent.getStringExtra("args"));
            }
        }
        return new ArrayMap<String, String>();
    }

    public static ArrayMap<String, String> parseArgs(String args) {
        ArrayMap<String, String> argsMap = new ArrayMap<String, String>();
        if (!TextUtils.isEmpty(args)) {
            // Empty pieces from "a=1&&b=2" or a trailing '&' are dropped by putArg's empty check.
            // A repeated key keeps its last value, so "a=1&a=2" gives a=2.
            if (args.contains("&")) {
                String[] params = args.split("&");
                for (int i = 0; i < params.length; i++) {
                    putArg(argsMap, params[i]);
                }
            } else {
                putArg(argsMap, args);
            }
        }
        return argsMap;
    }

    /**
     * Pieces without '=' are skipped. "a=" and "a=null" both store "" under "a". A lone "=" stores
     * "" under the empty key. Only the first '=' separates key and value.
     */
    private static void putArg(Map<String, String> params, String str) {
        if (!TextUtils.isEmpty(str)) {
            if (str.contains("=")) {
                String[] param = str.split("=", 2);
                if (param.length > 1) {
                    String value = "";
                    // Only the value is decoded; the key is stored as written. Decoding also turns
                    // '+' into a space, so "q=a+b" stores "a b".
                    try {
                        // Escape a lone '%' that does not start a valid percent-encoding before decoding
                        value = URLDecoder.decode(param[1].replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (!TextUtils.isEmpty(value) && !TextUtils.equals(value.toLowerCase(Locale.US), "null")) {
                        params.put(param[0], value);
                    } else {
                        params.put(param[0], "");
                    }
                } else if (param.length > 0) {
                    params.put(param[0], "");
                }
            }
        }
    }
}
