/*
 * Describes one keyboard subtype by a locale tag, a comma-separated extra-value string and a mode.
 * The extra values are parsed into a map on the first query, and the capability checks are
 * answered from which keys are present. Equality and hashing use only the locale tag, so two
 * subtypes that differ in mode or extra values are equal and collapse into one entry in hash-based
 * collections.
 */
package app.locale;

import android.util.Log;

import com.android.inputmethod.latin.utils.InputStatsUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import locale.LocaleUtils;

/**
 * 用于在IME中表示多语言模式的键盘布局等信息
 */
public class Subtype implements Serializable {

    private String localeTag; // 语言
    private String extraValueString; //额外字段
    private String mode; //键盘模式
    /**
     * volatile so that the double-checked lock in parseExtraValues publishes the fully filled map;
     * it stays null until the first extra-value query.
     */
    private volatile HashMap<String, String> extraValueMap = null;

    public Subtype(String localeTag, String extraValue, String mode) {
        this.localeTag = localeTag;
        this.extraValueString = extraValue;
        this.mode = mode;
    }

    /**
     * Parses only once, on first use. For example, "A,k=v" gives {A=null, k=v}, and "k=v=w" logs a
     * warning and keeps v. extraValueString must be non-null, since split is called on it.
     */
    private HashMap<String, String> parseExtraValues() {
        if (null == extraValueMap) {
            synchronized (this) {
                if (null == extraValueMap) {
                    final HashMap<String, String> map = new HashMap<>();
                    final String[] pairs = extraValueString.split(",");
                    for (final String pair : pairs) {
                        final String[] kv = pair.split("=");
                        if (kv.length == 1) {
                            map.put(kv[0], null);
                        } else if (kv.length > 1) {
                            if (kv.length > 2) Log.w("Subtype", "ExtraValue has two or more '='s");
                            map.put(kv[0], kv[1]);
                        }
                    }
                    extraValueMap = map;
                }
            }
        }
        return extraValueMap;
    }

    /**
     * Return the extra value associated with the given key.
     */
    public String getExtraValue(String key) {
        return parseExtraValues().get(key);
    }

    public String getMode() {
        return mode;
    }

    public Locale getLocale() {
        // The tag is parsed again on every call; no Locale is cached.
        return LocaleUtils.parseLocale(localeTag);
    }

    public String getLocaleTag() {
        return localeTag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Subtype that = (Subtype) obj;
        return localeTag != null ? localeTag.equals(that.localeTag) : that.localeTag == null;
    }

    public String getExtraValueString() {
        return extraValueString;
    }

    public boolean isAsciiCapable() {
        // Only the presence of the key counts: a flag written with no '=' maps to null and still
        // counts.
        return parseExtraValues().containsKey("AsciiCapable");
    }

    //Return whether InputModel is capable of capitalization.
    public boolean isCapitalizationCapable() {
        // Any ASCII-capable subtype is treated as capitalization-capable, whatever its other flags
        // are.
        return isAsciiCapable() || parseExtraValues().containsKey("CapitalizationCapable");
    }

    @Override
    public int hashCode() {
        return localeTag != null ? localeTag.hashCode() : 0;
    }

    public boolean isSupportedByDevice() {
        return InputStatsUtils.isSupportedByDevice(this);
    }

    @Override
    public String toString() {
        return "Multi-lingual subtype: " + localeTag;
    }
}
