/*
 * Null-tolerant readers that pull typed values out of an Intent's extras or a Bundle. Each returns
 * the caller's default when the container is null or the key is absent. Every reader comes as an
 * Intent and Bundle pair with the same steps. Numeric and boolean readers first look for a String,
 * or a String array, under the key and parse it, so values sent as text such as "42" are accepted;
 * if no usable text is found or parsing throws, they fall back to the container's own typed
 * getter. Text, CharSequence and collection readers treat a null or empty result as missing, and
 * exceptions raised inside the lookups are swallowed.
 */
package cn.drabevex.easyandroid.helper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class ExtrasReader {
    /**
     * Text elements are lower-cased with Locale.ROOT and compared: "true" and "1" give true, and
     * every other string gives false, so ["TRUE", "0", "yes"] becomes [true, false, false]. A null
     * element makes toLowerCase throw. That abandons the text path, and the typed boolean[] lookup
     * below decides the result.
     */
    public static boolean[] getBooleanArrayFromIntent(Intent intent, String key, boolean defaultValue[]) {
        boolean[] result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                String[] value = intent.getStringArrayExtra(key);
                if (value != null && value.length > 0) {
                    result = new boolean[value.length];
                    for(int i = 0; i < value.length; i++) {
                        if(TextUtils.equals(value[i].toLowerCase(Locale.ROOT), "true")) {
                            result[i] = true;
                        } else if(TextUtils.equals(value[i].toLowerCase(Locale.ROOT), "false")) {
                            result[i] = false;
                        } else if(TextUtils.equals(value[i].toLowerCase(Locale.ROOT), "1")) {
                            result[i] = true;
                        } else if(TextUtils.equals(value[i].toLowerCase(Locale.ROOT), "0")) {
                            result[i] = false;
                        } else {
                            result[i] = false;
                        }
                    }
                    // Returning here skips the typed lookup. This point is reached only when a
                    // non-empty String array was found and converted.
                    return result;
                }
            } catch(Exception e) {
            }
            // Reached when the key holds no String array, holds an empty one, or conversion threw.
            // A boolean[] stored directly is read here.
            try {
                result = intent.getBooleanArrayExtra(key);
            } catch(Exception e) {
                // Restores the caller's default if the typed read itself throws.
                result = defaultValue;
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getBooleanArrayFromIntent. It checks containsKey instead of hasExtra and maps
     * "true" and "1" to true in the same way.
     */
    public static boolean[] getBooleanArrayFromBundle(Bundle bundle, String key, boolean defaultValue[]) {
        boolean[] result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                String[] value = bundle.getStringArray(key);
                if (value != null && value.length > 0) {
                    result = new boolean[value.length];
                    for(int i = 0; i < value.length; i++) {
                        if(TextUtils.equals(value[i].toLowerCase(Locale.ROOT), "true")) {
                            result[i] = true;
                        } else if(TextUtils.equals(value[i].toLowerCase(Locale.ROOT), "false")) {
                            result[i] = false;
                        } else if(TextUtils.equals(value[i].toLowerCase(Locale.ROOT), "1")) {
                            result[i] = true;
                        } else if(TextUtils.equals(value[i].toLowerCase(Locale.ROOT), "0")) {
                            result[i] = false;
                        } else {
                            result[i] = false;
                        }
                    }
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = bundle.getBooleanArray(key);
            } catch(Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }
    
    /**
     * An empty list counts as missing, so a stored list of size 0 yields defaultValue. A value of
     * another type also yields defaultValue, because the typed getter returns null when no
     * ArrayList<CharSequence> is stored.
     */
    public static List<CharSequence> getCharSequenceListFromIntent(Intent intent, String key, List<CharSequence> defaultValue) {
        List<CharSequence> result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                result = intent.getCharSequenceArrayListExtra(key);
                if(result == null || result.size() <= 0) {
                    result = defaultValue;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of the CharSequence list reader, with the same null-or-empty rule.
     */
    public static List<CharSequence> getCharSequenceListFromBundle(Bundle bundle, String key, List<CharSequence> defaultValue) {
        List<CharSequence> result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                result = bundle.getCharSequenceArrayList(key);
                if(result == null || result.size() <= 0) {
                    result = defaultValue;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Same rules for String lists: a null result or size 0 gives defaultValue, while any non-empty
     * list is returned as the getter gave it.
     */
    public static List<String> getStringListFromIntent(Intent intent, String key, List<String> defaultValue) {
        List<String> result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                result = intent.getStringArrayListExtra(key);
                if(result == null || result.size() <= 0) {
                    result = defaultValue;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getStringListFromIntent.
     */
    public static List<String> getStringListFromBundle(Bundle bundle, String key, List<String> defaultValue) {
        List<String> result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                result = bundle.getStringArrayList(key);
                if(result == null || result.size() <= 0) {
                    result = defaultValue;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Null-safe presence check. It is true even when the key maps to a null value, which the typed
     * readers then resolve to their defaults.
     */
    public static boolean hasIntentExtra(Intent intent, String key) {
        return intent != null && intent.hasExtra(key);
    }
    
    /**
     * Same presence check for a Bundle; a null bundle counts as not having the key.
     */
    public static boolean hasBundleKey(Bundle bundle, String key) {
        return bundle != null && bundle.containsKey(key);
    }
    
    /**
     * Text is tried first. "3.5" returns 3.5, and because Double.parseDouble trims surrounding
     * whitespace, " 3.5 " also works. If the extra is not a String, getStringExtra yields null and
     * getDoubleExtra is used. If the text fails to parse, as "abc" does, getDoubleExtra finds no
     * double stored and returns defaultValue.
     */
    public static double getDoubleFromIntent(Intent intent, String key, double defaultValue) {
        double result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                String value = intent.getStringExtra(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = Double.parseDouble(value);
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                // Passing defaultValue here means a mismatched or null-valued extra still ends at
                // the caller's default.
                result = intent.getDoubleExtra(key, defaultValue);
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getDoubleFromIntent: bundle.getString returns null for a non-String value,
     * which leads to getDouble.
     */
    public static double getDoubleFromBundle(Bundle bundle, String key, double defaultValue) {
        double result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                String value = bundle.getString(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = Double.parseDouble(value);
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = bundle.getDouble(key, defaultValue);
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Same text-then-typed order, using Float.parseFloat. "1e3" gives 1000.0f. Text beyond float
     * range, such as "1e40", parses to Infinity rather than failing, so it never reaches the typed
     * fallback.
     */
    public static float getFloatFromIntent(Intent intent, String key, float defaultValue) {
        float result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                String value = intent.getStringExtra(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = Float.parseFloat(value);
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = intent.getFloatExtra(key, defaultValue);
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getFloatFromIntent with the same parsing and fallback.
     */
    public static float getFloatFromBundle(Bundle bundle, String key, float defaultValue) {
        float result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                String value = bundle.getString(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = Float.parseFloat(value);
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = bundle.getFloat(key, defaultValue);
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Integer.parseInt accepts only an optional sign followed by digits. "12" and "+12" give 12.
     * "12.0", " 12" and "3000000000" (above Integer.MAX_VALUE) all throw. The method then calls
     * getIntExtra, which returns defaultValue because the stored value is a String, not an int.
     */
    public static int getIntFromIntent(Intent intent, String key, int defaultValue) {
        int result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                String value = intent.getStringExtra(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = Integer.parseInt(value);
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = intent.getIntExtra(key, defaultValue);
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getIntFromIntent; the same strict parseInt rules apply.
     */
    public static int getIntFromBundle(Bundle bundle, String key, int defaultValue) {
        int result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                String value = bundle.getString(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = Integer.parseInt(value);
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = bundle.getInt(key, defaultValue);
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Long.parseLong accepts a wider range, so "3000000000", which the int reader rejects, comes
     * back as 3000000000L. A decimal such as "1.5" still throws and ends at defaultValue through
     * getLongExtra.
     */
    public static long getLongFromIntent(Intent intent, String key, long defaultValue) {
        long result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                String value = intent.getStringExtra(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = Long.parseLong(value);
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = intent.getLongExtra(key, defaultValue);
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getLongFromIntent.
     */
    public static long getLongFromBundle(Bundle bundle, String key, long defaultValue) {
        long result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                String value = bundle.getString(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = Long.parseLong(value);
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = bundle.getLong(key, defaultValue);
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * No typed fallback is needed here. A null or empty CharSequence leaves defaultValue in place,
     * so an empty "" stored under the key returns the default rather than the empty text.
     */
    public static CharSequence getCharSequenceFromIntent(Intent intent, String key, CharSequence defaultValue) {
        CharSequence result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                CharSequence value = intent.getCharSequenceExtra(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = value;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getCharSequenceFromIntent with the same empty-means-default rule.
     */
    public static CharSequence getCharSequenceFromBundle(Bundle bundle, String key, CharSequence defaultValue) {
        CharSequence result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                CharSequence value = bundle.getCharSequence(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = value;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * An empty string is treated as absent and replaced by defaultValue. A non-String extra also
     * ends at the default, because getStringExtra yields null for it.
     */
    public static String getStringFromIntent(Intent intent, String key, String defaultValue) {
        String result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                String value = intent.getStringExtra(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = value;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getStringFromIntent.
     */
    public static String getStringFromBundle(Bundle bundle, String key, String defaultValue) {
        String result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                String value = bundle.getString(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = value;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Text goes through Boolean.parseBoolean, which is true only for "true" in any letter case.
     * Unlike the boolean array readers, "1" gives false here. Any non-empty text returns at once
     * without checking for a stored boolean.
     */
    public static boolean getBooleanFromIntent(Intent intent, String key, boolean defaultValue) {
        boolean result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                String value = intent.getStringExtra(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = Boolean.parseBoolean(value);
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                // Reached only when the extra is not a String or is empty text; a real boolean
                // extra is read here.
                result = intent.getBooleanExtra(key, defaultValue);
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getBooleanFromIntent: "yes" or "1" stored as text gives false.
     */
    public static boolean getBooleanFromBundle(Bundle bundle, String key, boolean defaultValue) {
        boolean result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                String value = bundle.getString(key);
                if(value != null && !TextUtils.isEmpty(value)) {
                    result = Boolean.parseBoolean(value);
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = bundle.getBoolean(key, defaultValue);
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Every element must parse. ["1.5", "2"] becomes [1.5, 2.0]. A single bad or null element, as
     * in ["1", "x"], throws, discards the partly filled array, and passes control to the typed
     * double[] lookup.
     */
    public static double[] getDoubleArrayFromIntent(Intent intent, String key, double[] defaultValue) {
        double[] result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                String[] value = intent.getStringArrayExtra(key);
                if (value != null && value.length > 0) {
                    result = new double[value.length];
                    for(int i = 0; i < value.length; i++) {
                        result[i] = Double.parseDouble(value[i]);
                    }
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                // Reads a double[] stored directly; the catch below restores defaultValue if this
                // read throws.
                result = intent.getDoubleArrayExtra(key);
            } catch(Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getDoubleArrayFromIntent with the same all-or-nothing conversion.
     */
    public static double[] getDoubleArrayFromBundle(Bundle bundle, String key, double[] defaultValue) {
        double[] result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                String[] value = bundle.getStringArray(key);
                if (value != null && value.length > 0) {
                    result = new double[value.length];
                    for(int i = 0; i < value.length; i++) {
                        result[i] = Double.parseDouble(value[i]);
                    }
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = bundle.getDoubleArray(key);
            } catch(Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }
    
    /**
     * Same all-or-nothing conversion as the double array reader, using Float.parseFloat per
     * element.
     */
    public static float[] getFloatArrayFromIntent(Intent intent, String key, float[] defaultValue) {
        float[] result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                String[] value = intent.getStringArrayExtra(key);
                if (value != null && value.length > 0) {
                    result = new float[value.length];
                    for(int i = 0; i < value.length; i++) {
                        result[i] = Float.parseFloat(value[i]);
                    }
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = intent.getFloatArrayExtra(key);
            } catch(Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getFloatArrayFromIntent.
     */
    public static float[] getFloatArrayFromBundle(Bundle bundle, String key, float[] defaultValue) {
        float[] result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                String[] value = bundle.getStringArray(key);
                if (value != null && value.length > 0) {
                    result = new float[value.length];
                    for(int i = 0; i < value.length; i++) {
                        result[i] = Float.parseFloat(value[i]);
                    }
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = bundle.getFloatArray(key);
            } catch(Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }
    
    /**
     * Each element goes through Integer.parseInt. ["1", "2.0"] fails as a whole on the second
     * element, and the typed int[] lookup decides the result.
     */
    public static int[] getIntArrayFromIntent(Intent intent, String key, int[] defaultValue) {
        int[] result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                String[] value = intent.getStringArrayExtra(key);
                if (value != null && value.length > 0) {
                    result = new int[value.length];
                    for(int i = 0; i < value.length; i++) {
                        result[i] = Integer.parseInt(value[i]);
                    }
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = intent.getIntArrayExtra(key);
            } catch(Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getIntArrayFromIntent.
     */
    public static int[] getIntArrayFromBundle(Bundle bundle, String key, int[] defaultValue) {
        int[] result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                String[] value = bundle.getStringArray(key);
                if (value != null && value.length > 0) {
                    result = new int[value.length];
                    for(int i = 0; i < value.length; i++) {
                        result[i] = Integer.parseInt(value[i]);
                    }
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = bundle.getIntArray(key);
            } catch(Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }
    
    /**
     * Per-element Long.parseLong, so ["3000000000"] succeeds here even though the int array reader
     * would reject it.
     */
    public static long[] getLongArrayFromIntent(Intent intent, String key, long[] defaultValue) {
        long[] result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                String[] value = intent.getStringArrayExtra(key);
                if (value != null && value.length > 0) {
                    result = new long[value.length];
                    for(int i = 0; i < value.length; i++) {
                        result[i] = Long.parseLong(value[i]);
                    }
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = intent.getLongArrayExtra(key);
            } catch(Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getLongArrayFromIntent.
     */
    public static long[] getLongArrayFromBundle(Bundle bundle, String key, long[] defaultValue) {
        long[] result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                String[] value = bundle.getStringArray(key);
                if (value != null && value.length > 0) {
                    result = new long[value.length];
                    for(int i = 0; i < value.length; i++) {
                        result[i] = Long.parseLong(value[i]);
                    }
                    return result;
                }
            } catch(Exception e) {
            }
            try {
                result = bundle.getLongArray(key);
            } catch(Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }
    
    /**
     * Read directly with no text conversion; a null or zero-length array is replaced by
     * defaultValue.
     */
    public static CharSequence[] getCharSequenceArrayFromIntent(Intent intent, String key, CharSequence[] defaultValue) {
        CharSequence[] result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                result = intent.getCharSequenceArrayExtra(key);
                if(result == null || result.length <= 0) {
                    result = defaultValue;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getCharSequenceArrayFromIntent.
     */
    public static CharSequence[] getCharSequenceArrayFromBundle(Bundle bundle, String key, CharSequence[] defaultValue) {
        CharSequence[] result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                result = bundle.getCharSequenceArray(key);
                if(result == null || result.length <= 0) {
                    result = defaultValue;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Only the array length is checked. A non-empty String[] whose elements are null or empty is
     * returned as it is.
     */
    public static String[] getStringArrayFromIntent(Intent intent, String key, String[] defaultValue) {
        String[] result = defaultValue;
        if(intent != null && intent.hasExtra(key)) {
            try {
                result = intent.getStringArrayExtra(key);
                if(result == null || result.length <= 0) {
                    result = defaultValue;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Bundle twin of getStringArrayFromIntent with the same length-only check.
     */
    public static String[] getStringArrayFromBundle(Bundle bundle, String key, String[] defaultValue) {
        String[] result = defaultValue;
        if(bundle != null && bundle.containsKey(key)) {
            try {
                result = bundle.getStringArray(key);
                if(result == null || result.length <= 0) {
                    result = defaultValue;
                }
            } catch(Exception e) {
            }
        }
        return result;
    }
}
