/*
 * Keeps a per-theme user preference flag. The first call for a theme name calls
 * KeyboardGLShell.deprecatedNoop and sets the flag; later calls make that same call only for
 * command 2 or 4.
 */
package com.baidu.simeji.theme;

import android.content.Context;

import com.baidu.simeji.inputview.KeyboardGLShell;

import app.ime.AppState;
import prefs.UserPreference;

public class ThemeApplyHelper {
    public static void applyTheme(String themeName, int cmd) {
        Context context = AppState.getContext();
        boolean hasApply = UserPreference.getBoolean(context, "key_theme_applied_" + themeName, false);
        if (!hasApply) {
            KeyboardGLShell.deprecatedNoop();
            UserPreference.putBoolean(context, "key_theme_applied_" + themeName, true);
        } else if (cmd == 2) {
            KeyboardGLShell.deprecatedNoop();
        } else if (cmd == 4) {
            KeyboardGLShell.deprecatedNoop();
        }
    }
}
