/*
 * Declares a name-keyed preference store: typed getters that take defaults, typed setters, a
 * whole-map read, a presence check, removal, and a further getter and putter pair for strings.
 */
package app.preference;

import java.util.Map;

public interface PreferenceStore {
    String getString(String name, String def);

    Map<String, Object> getAll();

    boolean getBoolean(String name, boolean def);

    float getFloat(String name, float def);

    int getInt(String name, int def);

    long getLong(String name, long def);

    void setString(String name, String value);

    void setBoolean(String name, boolean value);

    void setFloat(String name, float value);

    void setInt(String name, int value);

    void setLong(String name, long value);

    boolean contains(String name);

    void remove(String key);

    String getStringOrDefault(String name, String def);

    void putString(String name, String value);
}
