package app.keyboard.action;

import com.baidu.simeji.dictionary.engine.FuzzyKey;

/**
 * The fuzzy keys the app component hands to the keyboard (neighbouring keys the engine may take
 * for each other), and whether they apply.
 */
public final class FuzzyKeySettings {
    private static volatile boolean enabled;
    private static volatile FuzzyKey[] keys = new FuzzyKey[0];

    private FuzzyKeySettings() {
    }

    public static void setEnabled(boolean enabled) {
        FuzzyKeySettings.enabled = enabled;
    }

    public static void setKeys(FuzzyKey[] keys) {
        FuzzyKeySettings.keys = keys != null ? keys : new FuzzyKey[0];
    }
}
