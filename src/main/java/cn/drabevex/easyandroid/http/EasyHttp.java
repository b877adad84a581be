/*
 * Static helpers for the HTTP layer: the page size setting, completing protocol-relative URLs,
 * preparing and signing POST parameters, and factories that create request objects.
 * postParamsExchange copies the caller's map, adds timestamp and nonce on request and signs
 * through sign. It can then swap the whole map for one AES-encrypted JSON field.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.easyjni.EasyJinUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.util.encryption.Md5Utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class EasyHttp {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static int getPageSize(Context context) {
        // A stored value that isn't a decimal int makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceUtils.getString(context, "page_size", "20"));
    }

    public static String checkHttpStart(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    public static ArrayMap<String, String> postParamsExchange(Context context, boolean sign, boolean timestamp, boolean nonce, boolean encryption, ArrayMap<String, String> params) {
        // Copying keeps timestamp, nonce and sign out of the caller's map.
        ArrayMap<String, String> postParams = new ArrayMap<>();
        for (int i = 0; params != null && i < params.size(); i++) {
            postParams.put(params.keyAt(i), params.get(params.keyAt(i)));
        }
        if (timestamp) {
            // The stored offset in milliseconds shifts the device clock, e.g. clock 1000000 with
            // offset -1500 gives 998500.
            long timestampOffset = Long.parseLong(PreferenceUtils.getString(context, "timestamp_offset", "0"));
            postParams.put("timestamp", "" + (System.currentTimeMillis() + timestampOffset));
        }
        if (nonce) {
            postParams.put("nonce", "" + RANDOM.nextDouble());
        }
        // Signing after timestamp and nonce means both are covered by the signature.
        if (sign) {
            String sign1 = sign(context, postParams);
            if (!TextUtils.isEmpty(sign1)) {
                postParams.put("sign", sign1);
            }
        }
        if (encryption) {
            final ArrayMap<String, String> encryptionParams = new ArrayMap<>();

            // The JSON includes sign; on success only the single encryption field is returned.
            String encryption2 = EasyJinUtils.aesEncrypt(JsonUtils.toJson(postParams));
            if (!TextUtils.isEmpty(encryption2)) {
                encryptionParams.put("encryption", encryption2);
                return encryptionParams;
            } else {
                // Without ciphertext the plain map is returned with encryptionFlag 0 and signed
                // again; sign drops the old sign first, so the new one covers the flag.
                postParams.put("encryptionFlag", "0");
                String sign1 = sign(context, postParams);
                if (!TextUtils.isEmpty(sign1)) {
                    postParams.put("sign", sign1);
                }
            }
        }
        return postParams;

    }

    /**
     * Removes sign from the given map itself, adds one key0 entry, sorts all key=value strings,
     * joins them with & and returns their MD5; {b=2, a=1} gives a=1&b=2&key0=…. A null or empty
     * map gives "", and postParamsExchange then adds no sign.
     */
    public static String sign(Context context, ArrayMap<String, String> params) {
        if (params != null) {
            if (params.containsKey("sign")) {
                params.remove("sign");
            }
            if (params.size() > 0) {
                final List<String> names = new ArrayList<>(params.keySet());
                final String[] data = new String[names.size() + 1];
                for (int i = 0; i < data.length; i++) {
                    if (i == data.length - 1) {
                        data[i] = "key0=" + EasyJinUtils.aesDecrypt(context.getString(R.string.key0));
                    } else {
                        data[i] = names.get(i) + "=" + params.get(names.get(i));
                    }
                }
                // Whole strings are compared, so '=' takes part in the order: a=1 sorts before
                // ab=1.
                Arrays.sort(data, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareTo(o2);
                    }
                });
                StringBuilder linkStr = new StringBuilder();
                for (int i = 0; i < data.length; i++) {
                    linkStr.append(data[i]);
                    linkStr.append("&");
                }
                return Md5Utils.md5(linkStr.substring(0, linkStr.length() - 1));
            }
        }
        return "";
    }

    public static EasyHttpUrl url(Context context, String url) {
        return new EasyHttpUrl(context, url);
    }

    public static EasyHttpGet get(Context context) {
        return new EasyHttpGet(context);
    }

    public static EasyHttpPost post(Context context) {
        return new EasyHttpPost(context);
    }

    public static EasyHttpPut put(Context context) {
        return new EasyHttpPut(context);
    }
}
