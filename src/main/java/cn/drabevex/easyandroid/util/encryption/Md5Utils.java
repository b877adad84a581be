/*
 * Hashes a string's bytes with MD5 and renders the 16-byte digest as 32 hex characters, lowercase
 * by default or uppercase through md5Upper.
 */
package cn.drabevex.easyandroid.util.encryption;

import android.annotation.SuppressLint;

import cn.drabevex.easyandroid.helper.AppLog;

import java.security.MessageDigest;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class Md5Utils {

    public static String md5Upper(String input){
        return md5(input).toUpperCase(Locale.US);
    }

    public static String md5(String input) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte b[] = md.digest();
            int j = b.length;
            char str[] = new char[j * 2];
            int n = 0;
            for (byte bb : b) {
                // Writes the high nibble and then the low nibble, e.g. byte 0xAB gives 'a' then
                // 'b'; the mask drops the sign bits left by widening the byte to int.
                str[n++] = hexDigits[bb >>> 4 & 0xf];
                str[n++] = hexDigits[bb & 0xf];
            }
            return new String(str).toLowerCase(Locale.US);
        } catch (Exception e) {
            AppLog.logError(e, e.getMessage());
            // On failure the error is logged and null is returned instead of a hash.
            return null;
        }
    }

}
