package app.keyboard.action;

import android.text.TextUtils;

import java.util.Locale;

import app.locale.SubtypeManager;

/**
 * Whether the keyboard ships a layout for a language.
 */
public class ActionLanguageChecker {

    public static boolean isSupportedLanguage(String language) {
        return !TextUtils.isEmpty(language) && SubtypeManager.getSubtypeForLocale(new Locale(language)) != null;
    }
}
