package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.graphics.Paint;

import java.util.Locale;

import app.locale.Subtype;
import app.locale.SubtypeManager;

/**
 * Facts about the subtypes (keyboard languages) the statistics and views ask for: the current
 * keyboard language, right-to-left scripts, and whether the device can show a subtype's script.
 */
public final class InputStatsUtils {
    private static Context appContext;

    private InputStatsUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The current subtype's locale tag, e.g. "en_US"; "" before any subtype is set. */
    public static String getLocale(Context context) {
        final Subtype subtype = SubtypeManager.getCurrentSubtype();
        return subtype == null || subtype.getLocaleTag() == null ? "" : subtype.getLocaleTag();
    }

    /** Whether the subtype types the Latin alphabet (its mode is "latin"). */
    public static boolean isLatinSubtype(Subtype subtype) {
        return subtype != null && "latin".equals(subtype.getMode());
    }

    /** Whether the subtype's language is written right to left (Arabic, Persian, Urdu, Hebrew). */
    public static boolean isRtlLanguage(Subtype subtype) {
        if (subtype == null || subtype.getLocale() == null) {
            return false;
        }
        final String language = subtype.getLocale().getLanguage();
        return "ar".equals(language) || "fa".equals(language) || "ur".equals(language)
                || "iw".equals(language) || "he".equals(language) || "ckb".equals(language);
    }

    /** Whether the device's fonts draw the subtype's language name written in that language. */
    public static boolean isSupportedByDevice(Subtype subtype) {
        if (subtype == null || subtype.getLocale() == null) {
            return false;
        }
        final Locale locale = subtype.getLocale();
        final String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() || new Paint().hasGlyph(name.substring(0, name.offsetByCodePoints(0, 1)));
    }
}
