package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Locale;

import app.AppContext;

/**
 * The typing settings in force for the current editor (an instance, read once per editor), and
 * the keyboard's free-size mode (static, stored in the app's "keyboard_size" preferences: a
 * keyboard height and margins the user dragged, the keyboard hidden, the layout locked).
 */
public class InputSettings {

    /** Settings the suggestion engine reads. */
    public static final class Config {
        /** Words with dots (e.g. "e.g.", domain names) are looked up as one word. */
        public final boolean dotWordsEnabled;
        /** Typed words may be learned (false in password fields). */
        public final boolean learnable;
        /** The editor's IME options (EditorInfo.imeOptions). */
        public int flags;
        /** Cloud dictionaries are used when the dictionaries are (re)loaded. */
        public boolean reloadFlag;

        public Config(boolean dotWordsEnabled, boolean learnable) {
            this.dotWordsEnabled = dotWordsEnabled;
            this.learnable = learnable;
        }
    }

    /** A free keyboard size: the keyboard's height and its margins above and below, in pixels. */
    public static final class SizeConfig {
        private final int topMargin;
        private final int keyboardHeight;
        private final int bottomMargin;

        public SizeConfig(int topMargin, int keyboardHeight, int bottomMargin) {
            this.topMargin = topMargin;
            this.keyboardHeight = keyboardHeight;
            this.bottomMargin = bottomMargin;
        }

        public int getTopMargin() {
            return topMargin;
        }

        public int getKeyboardHeight() {
            return keyboardHeight;
        }

        public int getBottomMargin() {
            return bottomMargin;
        }
    }

    private static final String PREFS_SIZE = "keyboard_size";
    private static final String KEY_HEIGHT = "free_size_height";
    private static final String KEY_TOP = "free_size_top_margin";
    private static final String KEY_BOTTOM = "free_size_bottom_margin";
    private static final String KEY_HIDDEN = "keyboard_hidden";
    private static final String KEY_LOCKED = "layout_locked";
    /** The default keyboard height, as a fraction of the screen height. */
    private static final float DEFAULT_HEIGHT_RATIO = 0.35f;

    public final Locale locale;
    public final Config config;
    public final boolean gestureInputEnabled;
    public final boolean gesturePreviewTrail;
    public final boolean gestureFloatingPreview;
    /** The editor's hint text, input type, whether suggestions are shown, and its private IME options. */
    public CharSequence text;
    public int source;
    public boolean enabled;
    public Object options;
    /** The input settings' auto-capitalization and auto-correction switches. */
    public boolean autoCap;
    public boolean autoCorrect;
    /** Characters that end a word. */
    private final String wordSeparators;

    public InputSettings(Locale locale, Config config, boolean gestureInputEnabled, boolean gesturePreviewTrail,
                         boolean gestureFloatingPreview, String wordSeparators) {
        this.locale = locale;
        this.config = config;
        this.gestureInputEnabled = gestureInputEnabled;
        this.gesturePreviewTrail = gesturePreviewTrail;
        this.gestureFloatingPreview = gestureFloatingPreview;
        this.wordSeparators = wordSeparators;
    }

    public boolean isSeparator(char c) {
        return wordSeparators.indexOf(c) >= 0;
    }

    /** A character that joins two parts of one word: the apostrophe and the hyphen. */
    public boolean isWordConnector(int codePoint) {
        return codePoint == '\'' || codePoint == '-';
    }

    public boolean isPunctuation(int codePoint) {
        switch (Character.getType(codePoint)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
                return true;
            default:
                return false;
        }
    }

    private static SharedPreferences sizePrefs() {
        final Context context = AppContext.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_SIZE, Context.MODE_PRIVATE);
    }

    /** Whether the user set a free keyboard size. */
    public static boolean isActive() {
        final SharedPreferences prefs = sizePrefs();
        return prefs != null && prefs.getInt(KEY_HEIGHT, 0) > 0;
    }

    public static boolean isFreeSizeMode() {
        return isActive();
    }

    /** The free size, or null when none is set. */
    public static SizeConfig getConfig() {
        final SharedPreferences prefs = sizePrefs();
        if (prefs == null || prefs.getInt(KEY_HEIGHT, 0) <= 0) {
            return null;
        }
        return new SizeConfig(prefs.getInt(KEY_TOP, 0), prefs.getInt(KEY_HEIGHT, 0), prefs.getInt(KEY_BOTTOM, 0));
    }

    /** The keyboard height without a free size: a fixed share of the screen height. */
    public static int getDefaultHeight() {
        final Context context = AppContext.getContext();
        final Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return Math.round(resources.getDisplayMetrics().heightPixels * DEFAULT_HEIGHT_RATIO);
    }

    public static boolean isKeyboardHidden() {
        final SharedPreferences prefs = sizePrefs();
        return prefs != null && prefs.getBoolean(KEY_HIDDEN, false);
    }

    public static boolean isLayoutLocked() {
        final SharedPreferences prefs = sizePrefs();
        return prefs != null && prefs.getBoolean(KEY_LOCKED, false);
    }
}
