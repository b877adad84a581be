/*
 * Form input rules, where the password check and its length limit share one constant.
 */
package cn.drabevex.easyandroid.helper.text;

/**
 * Input checks for user forms.
 */
public class ValidateUtils {
    /**
     * The shortest login password accepted, the same limit the login screen checks.
     */
    public static final int PASSWORD_MIN_LENGTH = 8;

    /**
     * Only the length is checked: 8 characters or more, so "12345678" passes and "1234567" fails.
     */
    public static boolean isPasswordValid(String password) {
        // A null password throws NullPointerException. Length counts UTF-16 chars, so spaces count
        // too.
        return password.length() >= PASSWORD_MIN_LENGTH;
    }
}
