package loader;

import com.baidu.simeji.theme.ThemeConfig;

/**
 * Warms a freshly loaded theme before it is swapped in: the drawables and colours the keyboard,
 * candidate bar and panels draw first are resolved here, off the main thread, so the theme's
 * caches already hold them when the views redraw.
 */
public class ThemeLoader {

    private static final String[][] DRAWABLES = {
            {"keyboard", "background"},
            {"keyboard", "key_background"},
            {"keyboard", "function_key_background"},
            {"candidate", "background"},
            {"convenient", "background"},
    };

    private static final String[][] COLORS = {
            {"keyboard", "key_color"},
            {"keyboard", "hint_key_color"},
            {"candidate", "highlight_color"},
            {"convenient", "tab_background"},
    };

    private static final ThemeLoader INSTANCE = new ThemeLoader();

    private ThemeLoader() {
    }

    public static ThemeLoader getInstance() {
        return INSTANCE;
    }

    public void prepare(ThemeConfig theme) {
        if (theme == null || theme.isRecycled()) {
            return;
        }
        for (String[] entry : DRAWABLES) {
            theme.loadDrawable(entry[0], entry[1]);
        }
        for (String[] entry : COLORS) {
            theme.getColor(entry[0], entry[1]);
        }
    }
}
