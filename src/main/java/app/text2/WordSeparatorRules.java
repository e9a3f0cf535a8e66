/*
 * Decides whether a separator key typed after the composing word is blocked (true) or let through
 * (false). Only ',' and '.' are ever let through, and ',' only after a number written with
 * separators.
 */
package app.text2;

import android.text.TextUtils;

import com.android.inputmethod.latin.utils.PunctuationUtils;
import com.android.inputmethod.latin.utils.DigitUtils;

import app.locale.SubtypeManager;

import symbol.SymbolUtils;

import settings.InputSettings;
import emoji.EmojiUtils;

public class WordSeparatorRules {

    private static boolean startsWithDigit(String input) {
        if(TextUtils.isEmpty(input)) return false;
        return Character.isDigit(input.charAt(0));
    }

    /**
     * An empty composing word blocks every separator; a word such as "15.30" lets ',' or '.'
     * through, and '.' is also allowed after any word starting with a digit, like "3am".
     */
    public static boolean shouldBlockSeparator(int separatorKey, String composingWord, InputSettings emojiDatabase) {
        if(TextUtils.isEmpty(composingWord)) return true;

        int codePoint;
        if(separatorKey == ',' || separatorKey == '.') {
            /*so we can have something like this 15.30 or 15,30*/
            if (isNumberWithSeparators(composingWord))
                return false; /*allow processing*/
        }

        if (separatorKey == '.') {
            if (startsWithDigit(composingWord)) return false;

            // For '.', a word whose second-to-last code point is punctuation for emojiDatabase is
            // blocked before the per-language scan.
            if (composingWord.length() >= 2 &&
                emojiDatabase.isPunctuation(composingWord.codePointAt(composingWord.length() - 2))
            ) {
                return true;
            }


            // Both scans skip the last character. Listed languages let '.' through once a half- or
            // full-width punctuation mark or an ASCII or full-width digit is found; other
            // languages once a character that is not a letter, digit, symbol or emoji is found.
            if(hasSpacelessScript(SubtypeManager.getCurrentSubtype().getLocale().getLanguage())) {
                for (int i = 0; i < composingWord.length() - 1; i++) {
                    codePoint = composingWord.codePointAt(i);

                    if (PunctuationUtils.isHalfWidthPunctuation(codePoint) || PunctuationUtils.isFullWidthPunctuation(codePoint) || DigitUtils.isAsciiDigit(codePoint) || DigitUtils.isFullWidthDigit(codePoint))
                        return false; /*allow processing*/

                }
            } else {

                for (int i = 0; i < composingWord.length() - 1; i++) {
                    codePoint = composingWord.codePointAt(i);

                    if (!Character.isLetter(codePoint) && !Character.isDigit(codePoint) && !SymbolUtils.isSymbol(codePoint) &&  !EmojiUtils.isEmojiCodePoint(codePoint))
                        return false; /*allow processing*/
                }
            }

            return true;
        }

        return true;
    }

    private static boolean hasSpacelessScript(String langCode) {
            switch (langCode) {
                case "as":
                case "bn":
                case "brx":
                case "doi":
                case "gu":
                case "kn":
                case "kok":
                case "ks":
                case "mai":
                case "ml":
                case "mr":
                case "ur-abc":
                case "kok-ka":
                case "or":
                case "pa":
                case "sd":
                case "hi-abc":
                case "mr-abc":
                case "ta-abc":
                case "ml-abc":
                case "bn-abc":
                case "kn-abc":
                case "te-abc":
                case "gu-abc":
                case "sat":
                case "si":
                case "ta":
                case "te":
                case "sa":
                    return true;
                default:
                    return false;
            }
        }

    /**
     * True only for text made of digits, ',' and '.' with at least one digit, so "15,30" passes
     * while ".," and "" do not.
     */
    private static boolean isNumberWithSeparators(String text) {
        boolean containDigit = false;

        for (int i = text.length() - 1; i >= 0; i--) {
            boolean isDigit = Character.isDigit(text.codePointAt(i));
            if(!isDigit && (text.codePointAt(i) != ',' && text.codePointAt(i) != '.') )
                return false;

            if(!containDigit && isDigit)
                containDigit = true;
        }

        return containDigit;
    }
}
