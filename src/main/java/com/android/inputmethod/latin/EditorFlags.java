package com.android.inputmethod.latin;

import android.view.inputmethod.EditorInfo;

/**
 * Flags an editor passes to this keyboard in its private IME options, each written as the
 * keyboard's package name, a dot and the flag name, e.g. "com.example.ime.noSettingsKey".
 */
public final class EditorFlags {
    private EditorFlags() {
    }

    /** Whether the editor's private IME options hold packageName + "." + key. */
    public static boolean getFlag(String packageName, String key, EditorInfo editorInfo) {
        if (packageName == null || editorInfo == null || editorInfo.privateImeOptions == null) {
            return false;
        }
        final String flag = packageName + "." + key;
        for (final String option : editorInfo.privateImeOptions.split(",")) {
            if (flag.equals(option.trim())) {
                return true;
            }
        }
        return false;
    }
}
