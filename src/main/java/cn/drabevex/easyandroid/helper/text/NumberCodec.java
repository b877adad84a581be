/*
 * Short base-36 codes for integers.
 */
package cn.drabevex.easyandroid.helper.text;

/**
 * Turns a number into a short code of digits and lower-case letters (base 36), for example
 * 123456 gives "2n9c". Integer.parseInt(code, 36) gives the number back.
 */
public class NumberCodec {
    public static String encode(int number) {
        // Negative numbers keep a leading minus: -36 gives "-10".
        return Integer.toString(number, Character.MAX_RADIX);
    }
}
