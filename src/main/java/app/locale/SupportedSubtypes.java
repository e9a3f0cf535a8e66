package app.locale;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The subtypes (keyboard languages) the keyboard offers, by locale tag. Extra values name the
 * layout set, the composing processor and the flags SubtypeManager reads; the mode groups the
 * subtypes by script ("latin" for the Latin alphabet).
 */
public final class SupportedSubtypes {
    private static final String LATIN = "latin";

    public static final Map<String, Subtype> SUBTYPES;

    static {
        final LinkedHashMap<String, Subtype> subtypes = new LinkedHashMap<>();
        add(subtypes, "en_US", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "en_GB", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "en_IN", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "hi_EN", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "hi", "KeyboardLayoutSet=hindi,EmojiCapable", "hindi");
        add(subtypes, "mr", "KeyboardLayoutSet=marathi,EmojiCapable", "hindi");
        add(subtypes, "bn", "KeyboardLayoutSet=bengali,EmojiCapable", "bengali");
        add(subtypes, "ta", "KeyboardLayoutSet=tamil,EmojiCapable", "tamil");
        add(subtypes, "te", "KeyboardLayoutSet=telugu,EmojiCapable", "telugu");
        add(subtypes, "vi", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable,ComposingProcessor=TelexProcessor", LATIN);
        add(subtypes, "zh_TW", "KeyboardLayoutSet=zhuyin,EmojiCapable", "zhuyin");
        SUBTYPES = Collections.unmodifiableMap(subtypes);
    }

    private SupportedSubtypes() {
    }

    private static void add(Map<String, Subtype> subtypes, String localeTag, String extraValue, String mode) {
        subtypes.put(localeTag, new Subtype(localeTag, extraValue, mode));
    }
}
