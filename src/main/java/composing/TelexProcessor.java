/*
 * Turns typed Latin letters into Vietnamese vowels with marks and tones. When handle gets a key,
 * composeVowel first tries to combine the last character with a modifier letter (w, a, o, e, d).
 * Otherwise a tone letter (z, f, s, r, x, j) puts a tone on the best-placed vowel in the text.
 * VOWEL_TABLE has one row per tone and one column per base vowel, and vowelIndex maps each
 * character back to its row and column, so marks and tones are swapped by indexing. A modifier or
 * tone that is already applied is removed, and the letter is appended.
 */
package composing;

import android.text.TextUtils;

import com.android.inputmethod.latin.SuggestionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TelexProcessor extends ComposingProcessor {

    /**
     * Row 0 holds toneless vowels. Columns 0-5 are upper-case marked vowels, 6-11 their lower-case
     * forms, 12-17 plain upper-case vowels and 18-23 plain lower-case ones; every other row keeps
     * this column order.
     */
    private static final int[] VOWEL_ROW_0 = {'Â', 'Ă', 'Ê', 'Ô', 'Ơ', 'Ư', 'â', 'ă', 'ê', 'ô', 'ơ', 'ư', 'A', 'E', 'I', 'O', 'U', 'Y', 'a', 'e', 'i', 'o', 'u', 'y'};

    private static final int[] VOWEL_ROW_1 = {'Ầ', 'Ằ', 'Ề', 'Ồ', 'Ờ', 'Ừ', 'ầ', 'ằ', 'ề', 'ồ', 'ờ', 'ừ', 'À', 'È', 'Ì', 'Ò', 'Ù', 'Ỳ', 'à', 'è', 'ì', 'ò', 'ù', 'ỳ'};

    private static final int[] VOWEL_ROW_2 = {'Ấ', 'Ắ', 'Ế', 'Ố', 'Ớ', 'Ứ', 'ấ', 'ắ', 'ế', 'ố', 'ớ', 'ứ', 'Á', 'É', 'Í', 'Ó', 'Ú', 'Ý', 'á', 'é', 'í', 'ó', 'ú', 'ý'};

    private static final int[] VOWEL_ROW_3 = {'Ẩ', 'Ẳ', 'Ể', 'Ổ', 'Ở', 'Ử', 'ẩ', 'ẳ', 'ể', 'ổ', 'ở', 'ử', 'Ả', 'Ẻ', 'Ỉ', 'Ỏ', 'Ủ', 'Ỷ', 'ả', 'ẻ', 'ỉ', 'ỏ', 'ủ', 'ỷ'};

    private static final int[] VOWEL_ROW_4 = {'Ẫ', 'Ẵ', 'Ễ', 'Ỗ', 'Ỡ', 'Ữ', 'ẫ', 'ẵ', 'ễ', 'ỗ', 'ỡ', 'ữ', 'Ã', 'Ẽ', 'Ĩ', 'Õ', 'Ũ', 'Ỹ', 'ã', 'ẽ', 'ĩ', 'õ', 'ũ', 'ỹ'};

    private static final int[] VOWEL_ROW_5 = {'Ậ', 'Ặ', 'Ệ', 'Ộ', 'Ợ', 'Ự', 'ậ', 'ặ', 'ệ', 'ộ', 'ợ', 'ự', 'Ạ', 'Ẹ', 'Ị', 'Ọ', 'Ụ', 'Ỵ', 'ạ', 'ẹ', 'ị', 'ọ', 'ụ', 'ỵ'};

    /**
     * Indexed as [tone][column]; the row number equals getToneIndex of the tone letter, so z
     * selects row 0 and j row 5.
     */
    private static final int[][] VOWEL_TABLE = {
            VOWEL_ROW_0,
            VOWEL_ROW_1,
            VOWEL_ROW_2,
            VOWEL_ROW_3,
            VOWEL_ROW_4,
            VOWEL_ROW_5,
    };

    /**
     * Sorted in the static block, because handle looks letters up with Arrays.binarySearch.
     */
    private static final int[] TONE_CHARS = {'z', 'f', 's', 'r', 'x', 'j', 'Z', 'F', 'S', 'R', 'X', 'J'};

    // Sorted copy of the first row, for binary search
    private static final int[] SORTED_ROW_0 = Arrays.copyOf(VOWEL_ROW_0, VOWEL_ROW_0.length);

    // Maps each vowel code point to (row << 16) + column in VOWEL_TABLE.
    private static final Map<Integer, Integer> vowelIndex = new HashMap<Integer, Integer>();

    static {
        // Static initialisers run in textual order, so registration must come before the column
        // constants below, which read vowelIndex; a missing key there would throw on unboxing.
        registerVowelRow(VOWEL_ROW_0, 0);
        registerVowelRow(VOWEL_ROW_1, 1);
        registerVowelRow(VOWEL_ROW_2, 2);
        registerVowelRow(VOWEL_ROW_3, 3);
        registerVowelRow(VOWEL_ROW_4, 4);
        registerVowelRow(VOWEL_ROW_5, 5);

        Arrays.sort(TONE_CHARS);
        Arrays.sort(SORTED_ROW_0);
    }

    /**
     * Keeps only the column of the upper-case row-0 letter: 'A' is column 12, 'Â' column 0 and 'Ă'
     * column 1.
     */
    private static final int A_CODE = vowelIndex.get((int) 'A') & 0xffff;
    private static final int A_CIRCUMFLEX = vowelIndex.get((int) 'Â') & 0xffff;
    private static final int A_BREVE = vowelIndex.get((int) 'Ă') & 0xffff;
    private static final int O_CODE = vowelIndex.get((int) 'O') & 0xffff;
    private static final int O_CIRCUMFLEX = vowelIndex.get((int) 'Ô') & 0xffff;
    private static final int O_HORN = vowelIndex.get((int) 'Ơ') & 0xffff;
    private static final int E_CODE = vowelIndex.get((int) 'E') & 0xffff;
    private static final int E_CIRCUMFLEX = vowelIndex.get((int) 'Ê') & 0xffff;
    private static final int U_CODE = vowelIndex.get((int) 'U') & 0xffff;
    private static final int U_HORN = vowelIndex.get((int) 'Ư') & 0xffff;

    /**
     * Composes the previous character with a Telex modifier letter (w, a, o, e, d).
     *
     * @return Composed vowel (String), or null if composition could not occur.
     */
    private String composeVowel(final int codePointBefore, final int codePoint) {
        // The case comes from the previous character, so 'a' then 'W' still gives lower-case 'ă';
        // the typed letter is only compared in upper case.
        final boolean shouldBeUpperCase = Character.isUpperCase(codePointBefore);
        final int possibleUpperCaseVowelCode = Character.toUpperCase(codePointBefore);
        final int toCompare = Character.toUpperCase(codePoint);
        // With d, a previous plain d becomes the stroked letter. A previous character whose upper
        // case is code point 272 becomes a plain D or d in its own case, followed by the typed
        // letter.
        if (toCompare == 'D') {
            if (possibleUpperCaseVowelCode == 272) {
                return new StringBuilder()
                        .appendCodePoint(shouldBeUpperCase ? (Character.toUpperCase((int) 'D')) : Character.toLowerCase((int) 'D'))
                        .appendCodePoint(codePoint).toString();
            } else if (possibleUpperCaseVowelCode == 'D') {
                return shouldBeUpperCase ? "Đ" : "đ";
            }
            return null;
        }
        if (!vowelIndex.containsKey(codePointBefore)) {
            return null; // If the last character cannot be transformed into a Vowel, return null.
        }
        // Uses the upper-case form, so both cases share columns: 'á' gives 'Á', row 2, column 12
        // (A_CODE).
        final int current_code = vowelIndex.get(possibleUpperCaseVowelCode) & 0xffff;
        final int row = vowelIndex.get(possibleUpperCaseVowelCode) >> 16;
        // The tone row stays while the mark changes: 'á' plus 'a' gives
        // VOWEL_TABLE[2][A_CIRCUMFLEX], 'Ấ', lowered to 'ấ'. The same modifier on 'ă' or 'â'
        // reverts to 'a' and appends the typed letter, as in "aw".
        if (current_code == A_CODE || current_code == A_CIRCUMFLEX || current_code == A_BREVE) {
            if (toCompare == 'W') {
                final StringBuilder stringBuilder = new StringBuilder();
                if (current_code == A_BREVE) { //  revert A breve to A and output the W as well.
                    final int to_merge = VOWEL_TABLE[row][A_CODE];
                    stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge)).appendCodePoint(codePoint);
                } else {
                    final int to_merge = VOWEL_TABLE[row][A_BREVE];
                    stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge));
                }
                return stringBuilder.toString();
            } else if (toCompare == 'A') {
                final StringBuilder stringBuilder = new StringBuilder();
                if (current_code == A_CIRCUMFLEX) { // similarly, revert A circumflex to A.
                    final int to_merge = VOWEL_TABLE[row][A_CODE];
                    stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge)).appendCodePoint(codePoint);
                } else {
                    final int to_merge = VOWEL_TABLE[row][A_CIRCUMFLEX];
                    stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge));
                }
                return stringBuilder.toString();
            }
        }
        // Works the same way for o: w toggles the horn and o the circumflex, so 'ô' plus w goes
        // straight to 'ơ'.
        if (current_code == O_CODE || current_code == O_HORN || current_code == O_CIRCUMFLEX) {
            if (toCompare == 'W') {
                final StringBuilder stringBuilder = new StringBuilder();
                if (current_code == O_HORN) { //  revert O horn to O
                    final int to_merge = VOWEL_TABLE[row][O_CODE];
                    stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge)).appendCodePoint(codePoint);
                } else {
                    final int to_merge = VOWEL_TABLE[row][O_HORN];
                    stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge));
                }
                return stringBuilder.toString();
            } else if (toCompare == 'O') {
                final StringBuilder stringBuilder = new StringBuilder();
                if (current_code == O_CIRCUMFLEX) {
                    final int to_merge = VOWEL_TABLE[row][O_CODE];
                    stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge)).appendCodePoint(codePoint);
                } else {
                    final int to_merge = VOWEL_TABLE[row][O_CIRCUMFLEX];
                    stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge));
                }
                return stringBuilder.toString();
            }
        }
        // u takes the horn only through w; u with other letters, and i or y with any letter, fall
        // through to null.
        if ((current_code == U_CODE || current_code == U_HORN)
                && toCompare == 'W') {
            final StringBuilder stringBuilder = new StringBuilder();
            if (current_code == U_HORN) {
                final int to_merge = VOWEL_TABLE[row][U_CODE];
                stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge)).appendCodePoint(codePoint);
            } else {
                final int to_merge = VOWEL_TABLE[row][U_HORN];
                stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge));
            }
            return stringBuilder.toString();
        }
        if ((current_code == E_CODE || current_code == E_CIRCUMFLEX) && toCompare == 'E') {
            final StringBuilder stringBuilder = new StringBuilder();
            if (current_code == E_CIRCUMFLEX) {
                final int to_merge = VOWEL_TABLE[row][E_CODE];
                stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge)).appendCodePoint(codePoint);
            } else {
                final int to_merge = VOWEL_TABLE[row][E_CIRCUMFLEX];
                stringBuilder.appendCodePoint(shouldBeUpperCase ? to_merge : Character.toLowerCase(to_merge));
            }
            return stringBuilder.toString();
        }
        return null; // Nothing to compose.
    }

    /**
     * Stores (row << 16) + column for each character: 'á', in row 2 at column 18, becomes 131090.
     * Masking with 0xffff recovers the column, and shifting right by 16 recovers the row.
     */
    private static void registerVowelRow(int[] row, int rowNumber) {
        for (int i = 0; i < row.length; ++i) {
            vowelIndex.put(row[i], (rowNumber << 16) + i);
        }
    }

    /**
     * Ranks a vowel for tone placement. A vowel from rows 1-5, which already has a tone, is 4; a
     * toneless marked vowel (row 0, columns 0-11) is 3; a plain toneless vowel is 2; a non-vowel
     * is -1. hasMark compares the whole packed value, which is at most 11 only for those row-0
     * columns.
     */
    private int getVowelClass(int codePoint) {
        if (vowelIndex.containsKey(codePoint)) {
            final boolean hasMark = vowelIndex.get(codePoint) <= 11;
            final boolean hasBreve = Arrays.binarySearch(SORTED_ROW_0, codePoint) >= 0;
            if (!hasBreve) {
                return hasMark ? 5 : 4;
            } else {
                return hasMark ? 3 : 2;
            }
        }
        return -1;
    }

    /**
     * Gives the VOWEL_TABLE row for a tone letter; handle calls it only after a TONE_CHARS match,
     * so the exception is not reached from there.
     */
    private int getToneIndex(int codePoint) {
        switch (codePoint) {
            case 'Z':
            case 'z':
                return 0;
            case 'F':
            case 'f':
                return 1;
            case 'S':
            case 's':
                return 2;
            case 'R':
            case 'r':
                return 3;
            case 'X':
            case 'x':
                return 4;
            case 'J':
            case 'j':
                return 5;
            default:
                throw new RuntimeException("please check the shengdiao codePoint : " + codePoint);
        }
    }

    /**
     * Compose events leave text unchanged with this processor.
     */
    @Override
    public void process(KeyEvent2 event, StringBuilder text, StringBuilder rawText) {

    }

    /**
     * Returns true only after rewriting text in place; false lets Composer append the event's
     * output itself.
     */
    @Override
    public boolean handle(StringBuilder text, KeyEvent2 event, StringBuilder rawText) {
        // Type 8 is a code point event
        if (text.length() == 0 || !Character.isValidCodePoint(event.codePoint) || event.getType() == 8) {
            // Empty text, the -1 code point of text and empty events, or a code-point event leaves
            // the key to Composer.
            return false;
        }
        int last = text.length() - 1;
        final int codePointBefore = text.codePointAt(last);
        if (!Character.isValidCodePoint(codePointBefore)) {
            return false; // If the codePointBefore is invalid, we can't do anything - return false here.
        }
        // Vowel composition is tried first; tone letters never match there, so they reach the tone
        // branch.
        final String compositionResult = composeVowel(codePointBefore, event.codePoint);
        if (!TextUtils.isEmpty(compositionResult)) {
            // Only the last char is removed before the result is appended, so text grows by one
            // when a mark is reverted and the letter re-added.
            text.deleteCharAt(last);
            text.append(compositionResult);
            return true;
        } else if (Arrays.binarySearch(TONE_CHARS, event.codePoint) >= 0) {
            // class_ starts at -1, so the first vowel met while scanning back from the end is
            // always taken.
            int codepoint = -1, where = -1, class_ = -1;
            last = text.length() - 1;
            for (int i = last; i >= 0; --i) {
                final int current_code = text.codePointAt(i);
                final boolean vowel_present = vowelIndex.containsKey(current_code);
                if (vowel_present) {
                    int class_current = getVowelClass(current_code);
                    // A higher-ranked vowel further left wins: in "ôi" the ô, class 3, replaces
                    // the i, class 2, found first.
                    if (class_current > class_) {
                        codepoint = current_code;
                        where = i;
                        class_ = class_current;
                    } else if (class_ == 2 && class_current == class_) {
                        if ((where == last
                                && (i == 0 || current_code != 'i'
                                || text.codePointAt(i - 1) != 'g') && (i == 0
                                || current_code != 'u' || text.codePointAt(i - 1) != 'q'))
                                || (where > 0 && codepoint == 'i'
                                && text.codePointAt(where - 1) == 'g')
                                || (where > 0 && codepoint == 'u' && text
                                .codePointAt(where - 1) == 'q')) {
                            codepoint = current_code;
                            where = i;
                        }
                    }
                }
            }
            // With no vowel the tone letter is not taken, so "bc" plus s becomes "bcs" through
            // Composer.
            if (codepoint != -1 && where != -1) {
                final int tone_index = getToneIndex(event.codePoint);
                final int index_of_card = vowelIndex.get(codepoint) & 0xffff;
                // index_of_card is the column of the vowel in VOWEL_TABLE.
                final int new_codepoint = VOWEL_TABLE[tone_index][index_of_card];
                // A different target replaces the vowel. An equal target means that tone is
                // already set, so 'á' plus s becomes "as". With z (row 0), a toned vowel loses its
                // tone, while a plain vowel stays and gets a literal z appended.
                if (new_codepoint != codepoint) {
                    text.replace(where, where + 1,
                            String.valueOf(Character.toChars(new_codepoint))); // Replace at the same position.
                } else {
                    // Remove the tone and revert to the vowel of the first row.
                    text.replace(where, where + 1, String.valueOf(Character.toChars(VOWEL_TABLE[0][index_of_card])));
                    // Re-add the typed tone letter.
                    text.appendCodePoint(event.codePoint);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * No state is kept between keys, so there is nothing to clear.
     */
    @Override
    public void reset() {

    }

    @Override
    public SuggestionInfo getSuggestions() {
        return null;
    }

    @Override
    public ArrayList getCandidates() {
        return null;
    }

    @Override
    public String transformPrevious(int codePointBefore, char charCode) {
        return null;
    }
}
