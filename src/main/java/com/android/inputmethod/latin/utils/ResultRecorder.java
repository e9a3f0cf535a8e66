/*
 * Looks up one string resource in a chosen locale by building a temporary Resources over the same
 * assets and display metrics, with a copied configuration whose locale is replaced.
 */
package com.android.inputmethod.latin.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Reads a string resource in a given locale, whatever the app's current locale. */
public final class ResultRecorder {
    private ResultRecorder() {
    }

    public static String format(Resources resources, Locale locale, int resId) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        final Configuration savedConfig = new Configuration(resources.getConfiguration());
        try {
            Resources localized = new Resources(resources.getAssets(), resources.getDisplayMetrics(), config);
            return localized.getString(resId);
        } finally {
            // Restores the configuration saved before the lookup, even when getString throws.
            resources.updateConfiguration(savedConfig, resources.getDisplayMetrics());
        }
    }
}
