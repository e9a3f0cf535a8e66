package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

import java.util.Locale;

/** Turns a subtype's locale tag ("en_US", "pt_BR", "hi-abc") into the Locale its texts use. */
public final class KeyboardSizeUtils {
    private KeyboardSizeUtils() {
    }

    public static Locale normalize(String localeTag) {
        if (TextUtils.isEmpty(localeTag)) {
            return Locale.getDefault();
        }
        // A '-' suffix names a keyboard variant, not a region: "hi-abc" reads as Hindi.
        String[] parts = localeTag.split("-")[0].split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
