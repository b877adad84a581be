/*
 * Computes and checks an MD5 signature over the app secret, parameter string, nonce and timestamp,
 * concatenated in that order.
 */
package cn.drabevex.easyandroid.http;

import android.text.TextUtils;

import cn.drabevex.easyandroid.util.encryption.Md5Utils;

public class XSignUtils {

    public static boolean checkXSign(String xsign, String nonce, String timestamp, String appSecret, String paramsStr) {
        // Null or empty parts are treated as empty text, so the concatenation never contains
        // "null". createXSign applies the same rule, so both sides produce the same input.
        nonce = TextUtils.isEmpty(nonce) ? "" : nonce;
        timestamp = TextUtils.isEmpty(timestamp) ? "" : timestamp;
        appSecret = TextUtils.isEmpty(appSecret) ? "" : appSecret;
        paramsStr = TextUtils.isEmpty(paramsStr) ? "" : paramsStr;
        String sign = Md5Utils.md5(appSecret + paramsStr + nonce + timestamp);
        return TextUtils.equals(xsign, sign);
    }

    public static String createXSign(String nonce, String timestamp, String appSecret, String paramsStr) {
        nonce = TextUtils.isEmpty(nonce) ? "" : nonce;
        timestamp = TextUtils.isEmpty(timestamp) ? "" : timestamp;
        appSecret = TextUtils.isEmpty(appSecret) ? "" : appSecret;
        paramsStr = TextUtils.isEmpty(paramsStr) ? "" : paramsStr;
        String sign = Md5Utils.md5(appSecret + paramsStr + nonce + timestamp);
        return sign;
    }

    public static String createXSignParams(String nonceKey, String nonce, String timestamp, String appSecret, String paramsStr) {
        String xsign = createXSign(nonce, timestamp, appSecret, paramsStr);
        // Builds a query fragment of nonceKey=nonce&timestamp=...&xsign=..., followed by a
        // trailing 1=1 pair.
        return nonceKey + "=" + nonce + "&timestamp=" + timestamp + "&xsign=" + xsign + "&1=1";
    }

}
