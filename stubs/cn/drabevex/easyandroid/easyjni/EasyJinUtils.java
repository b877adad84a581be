/*
 * Stand-in for the maker's native AES library (libeasyjni), which can't be had here.
 * It encrypts and decrypts the app's own data with a key of its own, so stored data round-trips.
 * The maker's hidden strings were encrypted with the maker's key: they decrypt to "" here.
 */
package cn.drabevex.easyandroid.easyjni;

import android.text.TextUtils;

import cn.drabevex.easyandroid.util.encryption.AESUtils;

public class EasyJinUtils {
    private static final String KEY = "standin.local.k1";

    public static String aesEncrypt(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            return AESUtils.byte2hex(AESUtils.encrypt(plain.getBytes("UTF-8"), KEY));
        } catch (Throwable e) {
            return "";
        }
    }

    public static String aesDecrypt(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return "";
        }
        try {
            return new String(AESUtils.decrypt(AESUtils.hex2byte(hex.getBytes("UTF-8")), KEY), "UTF-8");
        } catch (Throwable e) {
            return "";
        }
    }
}
