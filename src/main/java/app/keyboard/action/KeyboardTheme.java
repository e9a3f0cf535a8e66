/*
 * Describes the two keyboard style themes, Padding and NoPadding, and picks the current one by the
 * keyboard theme name of the active theme config. getCurrentName falls back to "Padding" when
 * there is no theme config or its name is empty. getCurrent falls back to the first entry for any
 * name not in VALUES. Equality and hash use id alone.
 */
package app.keyboard.action;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

/**
 * @noinspection unused
 */
public final class KeyboardTheme implements Comparable<KeyboardTheme> {
    private static final KeyboardTheme[] VALUES = {
            new KeyboardTheme(0, "Padding", R.style.KeyboardTheme_Simeji, 1),
            new KeyboardTheme(1, "NoPadding", R.style.KeyboardTheme_Simeji_NoPadding, 1),
    };

    public final int id;

    public final String name;

    public final int styleRes;

    private final int sortOrder;

    private KeyboardTheme(int id, String name, int styleRes, int sortOrder) {
        this.id = id;
        this.name = name;
        this.styleRes = styleRes;
        this.sortOrder = sortOrder;
    }

    @NonNull
    public static KeyboardTheme getCurrent() {
        final String keyboardThemeName = getCurrentName();
        final int count = VALUES.length;
        for (int i = 0; i < count; i++) {
            if (keyboardThemeName.equals(VALUES[i].name)) {
                return VALUES[i];
            }
        }

        // Unmatched names resolve to the Padding entry.
        return VALUES[0];
    }

    @NonNull
    public static String getCurrentName() {
        final ThemeConfig themeId = ThemeManager.getInstance().getTheme();
        final String keyboardThemeName = themeId != null ? themeId.getKeyboardThemeName() : "Padding";
        return !TextUtils.isEmpty(keyboardThemeName) ? keyboardThemeName : "Padding";
    }

    @Override
    public int compareTo(KeyboardTheme another) {
        // Orders by descending sortOrder; both entries share 1, so they compare as equal.
        return sortOrder > another.sortOrder ? -1 : sortOrder < another.sortOrder ? 1 : 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof KeyboardTheme) && (((KeyboardTheme) obj).id == this.id);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
