package app.text2;

import android.text.TextUtils;

import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.utils.StringUtils;

public class CursorTextReader {

  /**
   * Reads at most 30 characters. Returns null when there are none. The scan walks back over
   * characters accepted by isLetterCodePoint and over spaces; the first other character ends it and is left
   * out of the result.
   */
  public static String getWordBeforeCursor(RichInputConnection richInputConnection) {

    // Scan the last 30 characters backwards to find where the word starts.
    CharSequence chars = richInputConnection.getTextBeforeCursor(30, 0);


    if (TextUtils.isEmpty(chars))
      return null;

    boolean wordSeparator=false;
    for (int i = 0,l=chars.length(); i < l ; i++) {
      int pos = l - i;
      char charAt = chars.charAt(pos - 1);

      // After a space has been passed, the first non-space character ends the scan, so the result
      // keeps the spaces.
      if (wordSeparator && ' ' != charAt) {
        return chars.subSequence(pos, l).toString();
      }

      if (StringUtils.isLetterCodePoint(charAt) || ' ' == charAt) {
        if (' ' == charAt) {
          wordSeparator = true;
        }
      } else {
        return chars.subSequence(pos, l).toString();
      }
    }

    return chars.toString();
  }

  public static String getCurrentText(RichInputConnection richInputConnection) {
    return richInputConnection.getWordAtCursor(null);
  }

  /**
   * Counts only leading spaces and newlines. A null input gives 0.
   */
  public static int countLeadingSpaces(String input) {
    if (input == null) return 0;
    int count = 0;

    for (int i = 0, len = input.length(); i < len ; i++) {
      char aChar = input.charAt(i);

      if (' ' == aChar || '\n' == aChar) {
        count++;

      } else break;
    }

    return count;
  }

  public static boolean endsWithoutSpace(String word) {
    if(TextUtils.isEmpty(word)) return false;

    return word.codePointAt(word.length() - 1) != ' ';
  }

  /**
   * An empty or null string gives false, not true.
   */
  public static boolean isOnlySpaces(String str) {
    if(TextUtils.isEmpty(str)) return false;

    for (int i = 0; i < str.length(); i++) {
      if (str.codePointAt(i) != ' ') {
        return false;
      }
    }
    return true;
  }
}
