/*
 * Stores every value as a string in MMKV, with one MMKV instance per key; both the instance ID and
 * the entry key are the lowercased key name. Typed getters and putters convert through strings and
 * fall back to the default on a parse or storage error. Every lookup goes through
 * getSharedPreferences, which first moves any legacy SharedPreferences file of the same name into
 * MMKV. On top of this sit per-locale keys (getUserKey) and ordered lists, kept as a ';'-separated
 * id string under a list key, with each item stored under its own id.
 */
package cn.drabevex.easyandroid.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.drabevex.easyandroid.easyjni.EasyJinUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.LocaleUtils;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Preference工具类，完成轻量级数据存取
 */
public class PreferenceUtils {

    /**
     * Writes the locale-suffixed key only if that key already holds a value; otherwise it writes
     * the plain key, so this never creates a locale-specific entry.
     */
    public static void putStringForUser(Context context, String key, String value) {
        getSharedPreferences(context, toLowerCaseKey(getUserKey(context, key))).edit().putString(toLowerCaseKey(getUserKey(context, key)), "" + value).apply();
    }

    public static void clearPreferences(Context context, String name) {
        // Because each key has its own store, clearing the store named after a key removes that
        // key's value.
        getSharedPreferences(context, toLowerCaseKey(name)).edit().clear().apply();
    }

    // 获取
    public static double getDouble(Context context, String name, double defaultValue) {
        try {
            // A missing key returns the default's text, which parses back to the default. A stored
            // value that does not parse, including "", also yields the default.
            String value = getString(context, toLowerCaseKey(name), "" + defaultValue);
            return Double.parseDouble(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float getFloat(Context context, String name, float defaultValue) {
        try {
            String value = getString(context, toLowerCaseKey(name), "" + defaultValue);
            return Float.parseFloat(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getInt(Context context, String name, int defaultValue) {
        try {
            String value = getString(context, toLowerCaseKey(name), "" + defaultValue);
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(Context context, String name, long defaultValue) {
        try {
            String value = getString(context, toLowerCaseKey(name), "" + defaultValue);
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getString(Context context, String name, String defaultValue) {
        try {
            // Checking contains first means a missing key returns defaultValue unchanged, even
            // null. A present value is trimmed, so surrounding whitespace is lost, and any
            // exception yields defaultValue.
            if (getSharedPreferences(context, toLowerCaseKey(name)).contains(toLowerCaseKey(name))) {
                return getSharedPreferences(context, toLowerCaseKey(name)).getString(toLowerCaseKey(name), "" + defaultValue).trim();
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static boolean getBoolean(Context context, String name, boolean defaultValue) {
        try {
            // Booleans are stored as "1" or "0". Any other integer reads as false, and non-numeric
            // text falls back to the default.
            String value = getString(context, toLowerCaseKey(name), defaultValue ? "1" : "0");
            return Integer.parseInt(value) == 1;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getEncryptedString(Context context, String name, String defaultValue) {
        try {
            // Encrypting the default first lets a missing key decrypt back to the default. An
            // empty decryption or any exception also returns defaultValue.
            String encryptValue = EasyJinUtils.aesEncrypt(defaultValue);
            String value = getString(context, toLowerCaseKey(name), "" + encryptValue);
            String decryptValue = EasyJinUtils.aesDecrypt(value);
            if (!TextUtils.isEmpty(decryptValue)) {
                return decryptValue;
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    // 将旧的SharedPreferences数据迁移到MMKV后返回MMKV
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        // Runs on every read and write. It imports whatever the SharedPreferences file of this
        // name holds into the MMKV instance, then empties that file with a synchronous commit so
        // the data is not imported again. MULTI_PROCESS_MODE lets several processes open the same
        // instance.
        MMKV mmkv = MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE);
        SharedPreferences sp = context.getSharedPreferences(toLowerCaseKey(name), Context.MODE_PRIVATE);
        mmkv.importFromSharedPreferences(sp);
        sp.edit().clear().commit();
        return mmkv;
    }

    public static String getStringForUser(Context context, String key, String defaultValue) {
        try {
            String value;
            // Prefers the locale-suffixed key and falls back to the plain key through getString.
            if (getSharedPreferences(context, toLowerCaseKey(getUserKey(context, key))).contains(toLowerCaseKey(getUserKey(context, key)))) {
                value = getSharedPreferences(context, toLowerCaseKey(getUserKey(context, key))).getString(toLowerCaseKey(getUserKey(context, key)), "" + defaultValue).trim();
            } else {
                value = getString(context, key, defaultValue);
            }
            return value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getUserKey(Context context, String key) {
        // With a language tag T, the candidate is key_T, lowercased when looked up. The suffixed
        // key is returned only if its store already holds it; otherwise the plain key is used.
        String userKey = key + "_" + LocaleUtils.getLanguageTag(context);
        if (getSharedPreferences(context, toLowerCaseKey(userKey)).contains(toLowerCaseKey(userKey))) {
            return userKey;
        }
        return key;
    }

    public static void clearList(Context context, String listKey) {
        // Blanks each listed item's value and then the id string itself; the entries are set to ""
        // rather than removed.
        String list_ids = getString(context, listKey, "");
        String[] ids = list_ids.split(";");
        for (int i = 0; i < ids.length; i++) {
            if (!TextUtils.isEmpty(ids[i])) {
                putString(context, ids[i], "");
            }
        }
        putString(context, listKey, "");
    }

    public static <T> List<T> getList(Context context, String listKey, Class<T> clazz, boolean descending) {
        return getListWithOptions(context, listKey, clazz, descending, false);
    }

    /**
     * Ids are split on ';' and blank ids are skipped. For each id, returnIds adds the id itself
     * even if its value is empty, String items add the raw stored text, and other types are parsed
     * from JSON, dropping empty values and null parses. Since addToLimitedList appends, descending
     * returns the most recently added items first.
     */
    public static <T> List<T> getListWithOptions(Context context, String listKey, Class<T> clazz, boolean descending, boolean returnIds) {
        String list_ids = getString(context, listKey, "");
        String[] ids = list_ids.split(";");
        List<T> list = new ArrayList<T>();
        if (!descending) {
            for (int i = 0; i < ids.length; i++) {
                if (!TextUtils.isEmpty(ids[i])) {
                    String json = getString(context, ids[i], "");
                    if (returnIds) {
                        list.add((T) ids[i]);
                    } else if (!TextUtils.isEmpty(json) && clazz == String.class) {
                        list.add((T) json);
                    } else {
                        if (!TextUtils.isEmpty(json)) {
                            T t = (T) JsonUtils.fromJson(json, clazz);
                            if (t != null) {
                                list.add(t);
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = ids.length - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(ids[i])) {
                    String json = getString(context, ids[i], "");
                    if (returnIds) {
                        list.add((T) ids[i]);
                    } else if (!TextUtils.isEmpty(json) && clazz == String.class) {
                        list.add((T) json);
                    } else {
                        if (!TextUtils.isEmpty(json)) {
                            T t = (T) JsonUtils.fromJson(json, clazz);
                            if (t != null) {
                                list.add(t);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    public static <T> void addToList(Context context, String listKey, String key, T item) {
        addToLimitedList(context, listKey, key, item, -1);
    }

    public static <T> void addToLimitedList(Context context, String listKey, String key, T item, int size) {
        String list_ids = getString(context, listKey, "");
        putString(context, key, "");
        // Prefixing ';' makes every id, including the first, appear as ';id;', so an existing copy
        // of key is removed and the entry moves to the end. Example: "a;b;" with key a becomes
        // "b;" and then "b;a;".
        list_ids = (";" + list_ids).replace(";" + key + ";", ";").substring(1);
        if (item instanceof String) {
            putString(context, key, (String) item);
        } else {
            putString(context, key, JsonUtils.toJson(item));
        }
        list_ids += key + ";";
        // A positive size keeps only the last size ids. Example: "a;b;c;" with size 2 splits into
        // three ids, because split drops the trailing empty string, and is rebuilt from index 1 as
        // "b;c;". The size of -1 passed by addToList keeps everything.
        if (size > 0) {
            String[] ids = list_ids.split(";");
            if (ids != null && ids.length > size) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = ids.length - size; i < ids.length; i++) {
                    if (!TextUtils.isEmpty(ids[i])) {
                        stringBuilder.append(ids[i]).append(";");
                        list_ids = stringBuilder.toString();
                    }
                }
            }
        }
        putString(context, listKey, list_ids);
    }

    public static void removeFromList(Context context, String listKey, String key) {
        String list_ids = getString(context, listKey, "");
        putString(context, key, "");
        // Uses the same ';' prefix trick as addToLimitedList; the item's value is blanked rather
        // than deleted.
        list_ids = (";" + list_ids).replace(";" + key + ";", ";").substring(1);
        putString(context, listKey, list_ids);
    }

    public static String toLowerCaseKey(String key) {
        // Locale.US keeps lowercasing independent of the device locale, so a key maps to the same
        // store on every device.
        return key.toLowerCase(Locale.US);
    }

    // 删除
    public static void removeKey(Context context, String name) {
        getSharedPreferences(context, toLowerCaseKey(name)).edit().remove(toLowerCaseKey(name)).apply();
    }

    // 保存
    public static void putDouble(Context context, String name, double value) {
        putString(context, toLowerCaseKey(name), "" + value);
    }

    public static void putFloat(Context context, String name, float value) {
        putString(context, toLowerCaseKey(name), "" + value);
    }

    public static void putInt(Context context, String name, int value) {
        // Numbers are saved in their Java string form, which the matching getter parses back.
        putString(context, toLowerCaseKey(name), "" + value);
    }

    public static void putLong(Context context, String name, long value) {
        putString(context, toLowerCaseKey(name), "" + value);
    }

    public static void putString(Context context, String name, String value) {
        // The "" + prefix turns a null value into the text "null", and apply writes
        // asynchronously.
        getSharedPreferences(context, toLowerCaseKey(name)).edit().putString(toLowerCaseKey(name), "" + value).apply();
    }

    public static void putBoolean(Context context, String name, boolean value) {
        putString(context, toLowerCaseKey(name), value ? "1" : "0");
    }

    public static void putEncryptedString(Context context, String name, String value) {
        // The matching getter decrypts with aesDecrypt; the encrypted text is stored like any
        // string.
        String encryptValue = EasyJinUtils.aesEncrypt(value);
        putString(context, toLowerCaseKey(name), "" + encryptValue);
    }
}
