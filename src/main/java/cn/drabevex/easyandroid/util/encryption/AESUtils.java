/*
 * Converts between strings and AES ciphertext encoded as uppercase hex. The string encrypt turns
 * the text's bytes into ciphertext and then into hex through byte2hex, and the string decrypt
 * parses the hex through hex2byte before deciphering. The key is the raw bytes of the secret
 * string, so their length must be a valid AES key size or init throws.
 */
package cn.drabevex.easyandroid.util.encryption;

import android.annotation.SuppressLint;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    @SuppressLint("DefaultLocale")
    public static String byte2hex(byte[] b){
        StringBuilder sb = new StringBuilder();
        String tmp;
        for(byte b1 : b) {
            // Masking with 0xFF maps negative bytes into 0..255; a one-digit result is
            // zero-padded, e.g. 10 becomes "0A".
            tmp = Integer.toHexString(b1 & 0xFF);
            if (tmp.length() == 1) {
                sb.append("0");
                sb.append(tmp);
            } else {
                sb.append(tmp);
            }
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    @SuppressLint("GetInstance")
    public static byte[] decrypt(byte[] input, String secret) throws Throwable {
        Cipher cipher = Cipher.getInstance("AES");// 创建密码器
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes(), "AES"));// 初始化
        return cipher.doFinal(input);
    }

    @SuppressLint("GetInstance")
    public static byte[] encrypt(byte[] input, String secret) throws Throwable {
        Cipher cipher = Cipher.getInstance("AES");//创建密码器
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret.getBytes(), "AES"));//初始化
        return cipher.doFinal(input);
    }

    /* 16进制转字节 */
    public static byte[] hex2byte(byte[] b){
        // Each output byte takes two hex characters, e.g. "0AFF" yields {10, -1}; a non-hex pair
        // makes parseInt throw.
        if((b.length%2)!=0) throw new IllegalArgumentException("长度不是偶数");
        byte[] b2 = new byte[b.length/2];
        for(int n=0;n<b.length;n+=2) {
            String item = new String(b,n,2);
            b2[n/2] = (byte)Integer.parseInt(item,16);
        }
        return b2;
    }


    /**
     * The argument order (secret, data) is the reverse of the byte overloads; any failure, such as
     * bad hex or a wrong key, returns "".
     */
    public static String decrypt(String secret, String data){
        try {
            return new String(decrypt(hex2byte(data.getBytes()), secret));
        }catch (Throwable e){
            return "";
        }
    }

    /**
     * Returns "" when the key is rejected, so an empty result means failure rather than an empty
     * ciphertext.
     */
    public static String encrypt(String secret, String data) {
        try {
            return byte2hex(encrypt(data.getBytes(), secret));
        }catch (Throwable e){
            return "";
        }
    }

}
