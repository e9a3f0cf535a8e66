/*
 * Decides how inserted text joins the text around the cursor, working in place on a
 * ComposingState: before, after, input and inWholeWord are read, and output, needSpaceBefore and
 * needSpaceAfter are written. handleFirstInput first copies input to output, then picks a case
 * from the text before the cursor, capitalizing in the current subtype's locale, and its last case
 * hands off to updateCaseFlags.
 */
package app.text2;

import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import util.Logger;

import com.android.inputmethod.latin.utils.StringUtils;
import com.android.inputmethod.latin.RichInputConnection;

import java.util.Locale;

import app.input2.ComposingState;
import app.input2.SuggestionUtils;
import app.locale.SubtypeManager;

import symbol.SymbolUtils;

import settings.InputSettings;

public class VoiceInputTextHandler {

    private static String toLocaleCase(String text, Locale locale) {
        return StringUtils.capitalizeFirstCodePoint(text, locale);
    }

    /**
     * A null connection or no text gives null. The scan passes back over letters and spaces; after
     * a space, the first non-space character ends it and is kept unless it is a newline, and any
     * other non-letter is kept too. "ab cd" returns "b cd" and "x.ab" returns ".ab".
     */
    public static String getLastWordBeforeCursor(RichInputConnection resultRecorder) {
      InputConnection connection = resultRecorder.getInputConnection();
      CharSequence chars = connection != null ? connection.getTextBeforeCursor(30, 0) : null;
    if (TextUtils.isEmpty(chars))
      return null;

    boolean wordSeparator=false;
    for (int i = 0,l=chars.length(); i < l ; i++) {
      int pos = l - i;
      char charAt = chars.charAt(pos - 1);

      if (wordSeparator && ' ' != charAt) {
        if ('\n' == charAt)
          return chars.subSequence(pos, l).toString();
        return chars.subSequence(pos -1, l).toString();
      }

      if (StringUtils.isLetterCodePoint(charAt) || ' ' == charAt) {
        if (' ' == charAt) {
          wordSeparator = true;
        }
      } else {
        return chars.subSequence(pos -1, l).toString();

      }
    }
      return chars.toString();
  }

    public static String getCurrentInputText(RichInputConnection resultRecorder) {
        return resultRecorder.getWordAtCursor(null);
    }

    /**
     * Walks before from its end. A sentence end ('.', '?', '!' or a symbol) capitalizes output and
     * stops, also setting needSpaceBefore when no space lies between it and the cursor, as in
     * "Hi.". A non-space character past a space blocks capitalization, so "hello wo" leaves output
     * as it is, while "word", with no space, is capitalized.
     */
    private static void updateCaseFlags(ComposingState composingState) {
        String before = composingState.before;
        if (TextUtils.isEmpty(before)) return;


        Locale locale = SubtypeManager.getCurrentSubtype().getLocale();

        boolean encounteredSpace = false, foundCharAfterSpace = false;
        int last = before.length() - 1;

        for (int i = last; i >= 0; i--) {
           if( before.codePointAt(i) == ' ') {
                encounteredSpace = true;
            } else if(isSentenceEnd( before.codePointAt(i))) {
                if(!encounteredSpace) {
                    composingState.needSpaceBefore = true;
                }
               composingState.output =   toLocaleCase(composingState.input, locale);
                return;
            } else if(encounteredSpace && !isSentenceEnd( before.codePointAt(i))) {
                foundCharAfterSpace = true;
            }
        }
       if(! foundCharAfterSpace) {
           composingState.output =  toLocaleCase(composingState.input, locale);
       }
    }

    /**
     * Returns the same object. Empty or all-space before capitalizes, as does a before starting
     * with a newline when that newline is all of it or inWholeWord is set.
     */
    public static ComposingState handleFirstInput(ComposingState composingState, int textInputSource) {
        composingState.output = composingState.input;
        if(TextUtils.isEmpty(composingState.output)) return composingState;

        String before = composingState.before;
        Locale locale = SubtypeManager.getCurrentSubtype().getLocale();
        if (TextUtils.isEmpty(before) || isBlank(before)) {
            composingState.output = toLocaleCase(composingState.input, locale);
            if (Logger.enabled)
              Logger.debugTag("VoiceInputInterceptor", "handleFirst 1: before : " + before + ", text : " + composingState);
        } else if (before.codePointAt(0) == '\n' && (before.length() == 1 || composingState.inWholeWord)) {
            composingState.output = toLocaleCase(composingState.input, locale);
          if (Logger.enabled)
            Logger.debugTag("VoiceInputInterceptor", "handleFirst 2 Enter: before" + before + ", text : " + composingState);
          } else if (before.lastIndexOf(' ') == before.length() - 1) {
            if (isSentenceEnd( before.codePointAt(0))) {
                composingState.output = toLocaleCase(composingState.input, locale);
              if (Logger.enabled)
                Logger.debugTag("VoiceInputInterceptor", "handleFirst 3: before" + before + ", text : " + composingState);
              }
          } else {
            // Without a trailing space, a sentence end as last character capitalizes and requests
            // a space before, except when textInputSource is 1.
            if (isSentenceEnd(before.codePointAt(before.length() - 1))) {
                if(textInputSource != 1) {
                    composingState.needSpaceBefore = true;
                }
                composingState.output = toLocaleCase(composingState.input, locale);
              if (Logger.enabled)
                Logger.debugTag("VoiceInputInterceptor", "handleFirst 4: before" + before + ", text : " + composingState);
              } else {
                // Inside a whole word, case is left to updateCaseFlags; outside one, a space
                // before is requested unless textInputSource is 1.
                boolean inWholeWord = composingState.inWholeWord;
                if (!inWholeWord && textInputSource != 1) {
                    composingState.needSpaceBefore = true;
                }

                if (inWholeWord && !TextUtils.isEmpty(composingState.before)) {
                    updateCaseFlags(composingState);
                }

              if (Logger.enabled)
                Logger.debugTag("VoiceInputInterceptor", "handleFirst 5: before" + before + ", text : " + composingState);
              }
          }
        return composingState;
    }

    /**
     * Empty after text or inWholeWord leaves needSpaceAfter untouched.
     */
    public static void markCapitalized(ComposingState composingState) {
        String after = composingState.after;
        if(TextUtils.isEmpty(after) || composingState.inWholeWord) return;

        if((Character.isLetter(after.codePointAt(0)) || SymbolUtils.isSymbol( after.codePointAt(0)))) {
            composingState.needSpaceAfter = true;
        }
    }

    /**
     * True only when both trimmed sides are non-empty, not all spaces, and not both parsed as
     * longs; trimmed sides "12" and "34" give false, "ab" and "cd" give true. A side whose parse
     * fails or is never reached stays -1.
     */
    public static boolean isNumericSplit(InputSettings emojiDatabase, ComposingState composingState) {

      String beforePart = SuggestionUtils.trimSymbols(emojiDatabase, composingState.before);
      String afterPart = SuggestionUtils.trimAtFirstSymbol(emojiDatabase, composingState.after);

        long beforeLong = -1, afterLong = -1;
        try {
            beforeLong = Long.parseLong(beforePart);
            afterLong = Long.parseLong(afterPart);
        } catch (NumberFormatException ignored) {
        }

        if (beforeLong != -1 && afterLong != -1) {
            return false; /* numbers on both sides */
        }

        if (TextUtils.isEmpty(beforePart) || isBlank(beforePart)
                || TextUtils.isEmpty(afterPart) || isBlank(afterPart)) {
            return false;
        }

        return true;
    }

    /**
     * Empty text is not blank; only text made up entirely of spaces is, and newlines do not count.
     */
    public static boolean isBlank(String word) {
        if(TextUtils.isEmpty(word)) return false;

        for (int i = 0; i < word.length(); i++) {
            if (word.codePointAt(i) != ' ') {
                return false;
            }
        }
        return true;
    }

    private static boolean isSentenceEnd( int codePoint) {
        return codePoint == '.' || codePoint == '?' ||
                codePoint == '!' || SymbolUtils.isSymbol( codePoint);
    }
}
