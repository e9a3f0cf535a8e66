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
        // The other languages of area IN (LanguageAreas), on the layout of their script.
        add(subtypes, "hi-abc", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "hi-en", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "bn-abc", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "te-abc", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "mr-abc", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "ta-abc", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "ur-abc", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "gu-abc", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "kn-abc", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "ml-abc", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", LATIN);
        add(subtypes, "bn_IN", "KeyboardLayoutSet=bengali,EmojiCapable", "bengali");
        add(subtypes, "te_IN", "KeyboardLayoutSet=telugu,EmojiCapable", "telugu");
        add(subtypes, "mr_IN", "KeyboardLayoutSet=marathi,EmojiCapable", "hindi");
        add(subtypes, "ta_IN", "KeyboardLayoutSet=tamil,EmojiCapable", "tamil");
        add(subtypes, "as_IN", "KeyboardLayoutSet=bengali,EmojiCapable", "bengali");
        add(subtypes, "mni_IN", "KeyboardLayoutSet=bengali,EmojiCapable", "bengali");
        add(subtypes, "mai", "KeyboardLayoutSet=hindi,EmojiCapable", "hindi");
        add(subtypes, "ne_IN", "KeyboardLayoutSet=hindi,EmojiCapable", "hindi");
        add(subtypes, "sat", "KeyboardLayoutSet=hindi,EmojiCapable", "hindi");
        add(subtypes, "sd", "KeyboardLayoutSet=hindi,EmojiCapable", "hindi");
        add(subtypes, "doi", "KeyboardLayoutSet=hindi,EmojiCapable", "hindi");
        add(subtypes, "kok", "KeyboardLayoutSet=hindi,EmojiCapable", "hindi");
        add(subtypes, "brx", "KeyboardLayoutSet=hindi,EmojiCapable", "hindi");
        add(subtypes, "sa", "KeyboardLayoutSet=hindi,EmojiCapable", "hindi");
        // The other scripts here have their InScript pages; Urdu (with Kashmiri and Sindhi in Arabic
        // script), Sinhala, Ol Chiki and Meitei their own (res/xml).
        add(subtypes, "ur", "KeyboardLayoutSet=urdu,EmojiCapable", "urdu");
        add(subtypes, "gu", "KeyboardLayoutSet=gujarati,EmojiCapable", "gujarati");
        add(subtypes, "kn", "KeyboardLayoutSet=kannada,EmojiCapable", "kannada");
        add(subtypes, "ml_IN", "KeyboardLayoutSet=malayalam,EmojiCapable", "malayalam");
        add(subtypes, "or", "KeyboardLayoutSet=odia,EmojiCapable", "odia");
        add(subtypes, "pa", "KeyboardLayoutSet=punjabi,EmojiCapable", "punjabi");
        add(subtypes, "si_LK", "KeyboardLayoutSet=sinhala,EmojiCapable", "sinhala");
        add(subtypes, "sat-ol", "KeyboardLayoutSet=olchiki,EmojiCapable", "olchiki");
        add(subtypes, "ks", "KeyboardLayoutSet=kashmiri,EmojiCapable", "urdu");
        add(subtypes, "sd-ar", "KeyboardLayoutSet=sindhi,EmojiCapable", "urdu");
        add(subtypes, "kok-ka", "KeyboardLayoutSet=kannada,EmojiCapable", "kannada");
        add(subtypes, "mni-me", "KeyboardLayoutSet=manipuri,EmojiCapable", "manipuri");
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
