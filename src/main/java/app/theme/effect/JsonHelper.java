/*
 * Null-tolerant readers for single fields of a Gson JsonObject. A null object or an absent key
 * yields a fallback: an empty string, zero, or the caller's default. A present but mistyped value
 * still throws from Gson's getAs conversion.
 */
package app.theme.effect;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonHelper {
    public static String getString(JsonObject object, String key) {
        String value = "";
        if (object != null) {
            JsonElement element = object.get(key);
            if (element != null) {
                // A JSON null is stored as JsonNull rather than Java null, so this branch runs and
                // getAsString throws instead of falling back.
                value = element.getAsString();
            }
        }

        return value;
    }

    public static int getIntOr(JsonObject object, String key, int defaultValue) {
        int value = defaultValue;
        if (object != null) {
            JsonElement element = object.get(key);
            if (element != null) {
                // A non-numeric string such as "abc" throws NumberFormatException here rather than
                // returning the default.
                value = element.getAsInt();
            }
        }

        return value;
    }

    public static int getInt(JsonObject object, String key) {
        return getIntOr(object, key, 0);
    }

    public static float getFloatOr(JsonObject object, String key, float defaultValue) {
        float value = defaultValue;
        if (object != null) {
            JsonElement element = object.get(key);
            if (element != null) {
                value = element.getAsFloat();
            }
        }

        return value;
    }

    /**
     * Gives the same result as getFloatOr(object, key, 0f).
     */
    public static float getFloat(JsonObject object, String key) {
        float value = 0.0F;
        if (object != null) {
            JsonElement element = object.get(key);
            if (element != null) {
                value = element.getAsFloat();
            }
        }

        return value;
    }

}
