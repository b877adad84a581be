/*
 * Validates mainland mobile numbers against one precompiled pattern.
 */
package cn.drabevex.easyandroid.helper.verify;

import java.util.regex.Pattern;

/**
 * Phone number checks.
 */
public class PhoneUtils {
    /**
     * A mainland China mobile number: 11 digits starting with 1 and then 3 to 9.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * "13812345678" passes; "1381234567", "12812345678" and "+8613812345678" fail.
     */
    public static boolean isPhoneNumber(String phone) {
        // matches requires the whole string to fit, so spaces or dashes fail; a null phone throws
        // NullPointerException.
        return MOBILE_PATTERN.matcher(phone).matches();
    }
}
