/*
 * Small helpers on packed ARGB color ints: formatting as hex, replacing the alpha channel and
 * classifying brightness.
 */
package cn.drabevex.easyandroid.util.res;

import android.graphics.Color;

public class ColorHexUtils {

    /**
     * 以#开头
     */
    public static String toHex(int color) {
        StringBuilder sb = new StringBuilder();
        String strA = Integer.toHexString(Color.alpha(color));
        String str1 = Integer.toHexString(Color.red(color));
        String str2 = Integer.toHexString(Color.green(color));
        String str3 = Integer.toHexString(Color.blue(color));

        // Pads each channel to two digits, so the result is always "#AARRGGBB" in lowercase, e.g.
        // opaque red gives "#ffff0000".
        strA = strA.length() == 1 ? "0" + strA : strA;
        str1 = str1.length() == 1 ? "0" + str1 : str1;
        str2 = str2.length() == 1 ? "0" + str2 : str2;
        str3 = str3.length() == 1 ? "0" + str3 : str3;
        sb.append("#").append(strA).append(str1).append(str2).append(str3);

        return sb.toString();
    }

    public static int withAlpha(float alpha, int color) {
        // The fraction is scaled, truncated and clamped to 0..255, e.g. 0.5 gives 127 and 1.5
        // gives 255; the color's own alpha is discarded.
        return Color.argb(Math.min(255, Math.max(0, (int) (alpha * 255))),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 亮度计算公式：Y=(R*299 + G*587 + B*114)/1000
     */
    public static boolean isLight(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // Weighted brightness above half counts as light, e.g. white gives darkness 0, and mid
        // grey 128 gives about 0.498, so both count as light.
        if (darkness < 0.5) {
            return true; // It's a light color
        } else {
            return false; // It's a dark color
        }
    }

}
