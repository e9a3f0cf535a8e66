package symbol;

import java.util.Locale;

/**
 * Symbol characters in typed text and candidates: emoji and the other pictographic symbols
 * (Unicode "other symbol" characters), with the marks that join or modify them (zero-width joiner,
 * variation selectors, skin-tone modifiers, the keycap mark).
 */
public class SymbolUtils {

    public static boolean isSymbol(int codePoint) {
        return Character.getType(codePoint) == Character.OTHER_SYMBOL;
    }

    public static boolean isSymbolChar(char c) {
        return isSymbol(c) || Character.isSurrogate(c);
    }

    /** True when the text is a symbol: symbols and their joining marks only. */
    public static boolean isSymbol(String text) {
        return isSymbolSequence(text);
    }

    /** True when the text is non-empty and made of symbols and their joining marks only. */
    public static boolean isSymbolSequence(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!isSymbol(codePoint) && !isJoiningMark(codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return countSymbols(text) > 0;
    }

    /** The number of symbol code points in the text (joining marks not counted). */
    public static int countSymbols(String text) {
        int count = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                if (isSymbol(codePoint)) {
                    count++;
                }
                i += Character.charCount(codePoint);
            }
        }
        return count;
    }

    public static String toLowerCase(String label) {
        return label == null ? null : label.toLowerCase(Locale.getDefault());
    }

    private static boolean isJoiningMark(int codePoint) {
        return codePoint == 0x200D || codePoint == 0x20E3 || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || Character.getType(codePoint) == Character.MODIFIER_SYMBOL && codePoint >= 0x1F3FB && codePoint <= 0x1F3FF;
    }
}
