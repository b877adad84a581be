/*
 * Gson-based helpers: converting objects to and from JSON text or trees, parsing typed lists, and
 * null-tolerant reads of single members of a JsonObject. The readers build on three checks:
 * hasField (the member is present), has (present and not JSON null) and the kind checks (object,
 * array, primitive). Each getter first confirms the kind it needs and otherwise returns null or
 * the caller's default. Many methods are plain aliases that forward to one of these.
 */
package cn.drabevex.easyandroid.helper.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * JSON on Gson. The getters read one member of an object and return the default when the object
 * or the member is missing, null, or of another kind.
 */
public class JsonUtils {
    /**
     * One Gson instance serves all calls; Gson objects are thread-safe, so it can be shared across
     * threads.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** Null for text that isn't JSON of that type. */
    public static <T> T fromJson(String json, Class<T> classT) {
        try {
            // Gson returns null for null or empty text. Malformed text and a type mismatch both
            // raise JsonSyntaxException, a JsonParseException, and also give null here.
            return GSON.fromJson(json, classT);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> classT) {
        // Unlike the String overload, parse errors from the tree are not caught and reach the
        // caller.
        return GSON.fromJson(json, classT);
    }

    public static <T> T fromJsonString(String json, Class<T> classT) {
        return fromJson(json, classT);
    }

    public static <T> T fromJsonElement(JsonElement json, Class<T> classT) {
        return fromJson(json, classT);
    }

    public static <T> T parseObject(JsonElement json, Class<T> classT) {
        return fromJson(json, classT);
    }

    public static <T> T toObject(JsonElement json, Class<T> classT) {
        return fromJson(json, classT);
    }

    public static <T> ArrayList<T> parseList(JsonElement json, Class<T> classT) {
        // The parameterized type tells Gson the element class; with a bare ArrayList, the elements
        // would come back as generic maps.
        return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, classT).getType());
    }

    public static <T> ArrayList<T> parseList(String json, Class<T> classT) {
        // JsonParser.parseString throws JsonSyntaxException on malformed text, and this overload
        // does not catch it.
        return parseList(JsonParser.parseString(json), classT);
    }

    public static <T> ArrayList<T> toList(JsonElement json, Class<T> classT) {
        // A null or JSON-null input gives a new empty list, so callers can loop without a null
        // check.
        return json == null || json.isJsonNull() ? new ArrayList<>() : parseList(json, classT);
    }

    /** The member is there, even as null. */
    public static boolean hasField(JsonObject json, String name) {
        return json != null && json.has(name);
    }

    public static boolean hasKey(JsonObject json, String name) {
        return hasField(json, name);
    }

    /** The member is there and not null. */
    public static boolean has(JsonObject json, String name) {
        // For {"a":null}, hasField is true but has is false.
        return hasField(json, name) && !json.get(name).isJsonNull();
    }

    public static boolean hasValue(JsonObject json, String name) {
        return has(json, name);
    }

    /** The member is an object or an array. */
    public static boolean hasElement(JsonObject json, String name) {
        return hasObject(json, name) || hasArray(json, name);
    }

    public static boolean hasObject(JsonObject json, String name) {
        return hasField(json, name) && json.get(name).isJsonObject();
    }

    public static boolean isObject(JsonObject json, String name) {
        return hasObject(json, name);
    }

    public static boolean hasArray(JsonObject json, String name) {
        return hasField(json, name) && json.get(name).isJsonArray();
    }

    public static boolean hasPrimitive(JsonObject json, String name) {
        return hasField(json, name) && json.get(name).isJsonPrimitive();
    }

    public static JsonElement getElement(JsonObject json, String name) {
        // A JSON null member gives null here, the same as a missing one.
        return has(json, name) ? json.get(name) : null;
    }

    public static JsonElement getValue(JsonObject json, String name) {
        return getElement(json, name);
    }

    public static JsonObject getJsonObject(JsonObject json, String name) {
        return hasObject(json, name) ? json.getAsJsonObject(name) : null;
    }

    public static JsonObject getObject(JsonObject json, String name) {
        return getJsonObject(json, name);
    }

    public static JsonArray getJsonArray(JsonObject json, String name) {
        return hasArray(json, name) ? json.getAsJsonArray(name) : null;
    }

    /** A primitive as text, an object or array as its JSON. */
    public static String getString(JsonObject json, String name, String defaultValue) {
        if (!has(json, name)) {
            return defaultValue;
        }
        JsonElement element = json.get(name);
        // getAsString drops a string's quotes and gives a number's text, so 5 gives "5"; the
        // object {"x":1} gives its JSON text {"x":1}.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static String getStringValue(JsonObject json, String name, String defaultValue) {
        return getString(json, name, defaultValue);
    }

    public static String getStringOrDefault(JsonObject json, String name, String defaultValue) {
        return getString(json, name, defaultValue);
    }

    public static int getInt(JsonObject json, String name, int defaultValue) {
        try {
            // A numeric string such as "12" parses to 12; text such as "abc", or a boolean, throws
            // NumberFormatException and gives the default.
            return hasPrimitive(json, name) ? json.get(name).getAsInt() : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double getDouble(JsonObject json, String name, double defaultValue) {
        try {
            // Follows the same rules as getInt: "2.5" gives 2.5, and a non-numeric string gives
            // the default.
            return hasPrimitive(json, name) ? json.get(name).getAsDouble() : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JsonObject json, String name, boolean defaultValue) {
        if (!hasPrimitive(json, name)) {
            return defaultValue;
        }
        JsonElement element = json.get(name);
        // A real boolean is taken as it is. Any other primitive is true only for "1" or "true" in
        // any case, so 1 and "TRUE" give true, while 2, "yes" and "1.0" give false.
        return element.getAsJsonPrimitive().isBoolean() ? element.getAsBoolean() : "1".equals(element.getAsString()) || "true".equalsIgnoreCase(element.getAsString());
    }
}
