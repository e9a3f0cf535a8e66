package app.input2;

import android.text.TextUtils;

import com.android.inputmethod.latin.a0_2;
import com.android.inputmethod.latin.RichInputConnection;
import app.text2.CursorTextReader;
import com.android.inputmethod.latin.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

import util.Logger;
import learning.BaseLearner;
import learning.LearningManager;
import settings.InputSettings;
import symbol.SymbolUtils;

/**
 * All state here is static, so the pending position and the history flag are shared by every
 * caller. Word arrays follow one order rule. Arrays from getSuggestedWords and dropFirstWord hold
 * the word nearest the cursor at index 0 and are reversed before being passed on. The four-slot
 * arrays built from text here are already oldest-first and are passed unreversed.
 */
public class ImeContextManager {
    public static void updateWordContext(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence charSequence, CharSequence charSequence2, int i, boolean z, boolean z2) {
        if (!z2) {
            return;
        }
        // A call for a position other than the pending one clears it and is skipped.
        int i2 = pendingPosition;
        if (i2 != -1) {
            if (i2 != i) {
                pendingPosition = -1;
                return;
            }
            // A matching position consumes the pending one, so the next call starts a new pair.
            pendingPosition = -1;
        } else {
            // No position is pending: record this one and carry on.
            pendingPosition = i;
        }
        historyPending = true;
        String[] strArr = {"", "", "", ""};
        String[] strArr2 = {"", "", ""};
        String[] strArr3 = {"", "", ""};
        if (!TextUtils.isEmpty(charSequence)) {
            int length = charSequence.length();
            int i3 = length - 1;
            // Stops at -1 when there is no line break, so the whole text is used.
            while (i3 > -1 && charSequence.charAt(i3) != '\n') {
                i3--;
            }
            // Only the text after the last line break is considered.
            CharSequence lastLine = charSequence.subSequence(i3 + 1, length);
            if (!TextUtils.isEmpty(lastLine)) {
                int lineLength = lastLine.length();
                CharSequence charSequence3 = null;
                // The word after the last space is the current word. A trailing space makes it
                // empty, and no space makes it the whole line.
                for (int i4 = lineLength - 1; i4 > -1; i4--) {
                    if (lastLine.charAt(i4) == ' ') {
                        charSequence3 = lastLine.subSequence(i4 + 1, lineLength);
                        break;
                    }
                }
                charSequence3 = charSequence3 == null ? lastLine : charSequence3;
                strArr2[0] = charSequence3.toString();
                CharSequence subSequence = lastLine.subSequence(0, lastLine.length() - charSequence3.length());
                // String.split drops trailing empty tokens and yields an empty array for a line of
                // only spaces, hence the length check. For "see you la" the text left is "see you
                // ", split to ["see","you"].
                String[] split = subSequence.toString().split(" ");
                if (Logger.enabled) {
                    Logger.debugTag("ImeContextManager", "beforeSplit:" + Arrays.toString(split));
                }
                if (split.length > 0) {
                    // Words fill from slot 3 leftward, so the example gives ["","","see","you"];
                    // words beyond the last four are dropped.
                    for (int i5 = 0; i5 < 4 && i5 < split.length; i5++) {
                        strArr[3 - i5] = split[(split.length - i5) - 1];
                    }
                }
            }
        }
        // Only the text after the cursor up to the first delimiter is used. splitWords keeps its
        // first token, giving up to three following words.
        if (z) {
            CharSequence charSequence5 = charSequence2;
            if (!TextUtils.isEmpty(charSequence5)) {
                int length2 = charSequence5.length();
                int i6 = 0;
                while (true) {
                    if (i6 >= length2) {
                        break;
                    } else if (isWordDelimiter(charSequence5.charAt(i6))) {
                        charSequence2 = charSequence5.subSequence(0, i6);
                        break;
                    } else {
                        i6++;
                    }
                }
            }
            strArr3 = splitWords(latinIME, charSequence2, false);
        }
        // No reversal, since strArr is already oldest-first.
        setSuggestionsRaw(nlp, strArr, strArr2, strArr3, false);
    }

    /**
     * Marks the boundary beyond which no context words are taken: line break, full stop, comma,
     * question mark and exclamation mark.
     */
    private static boolean isWordDelimiter(char c) {
        if (c == '\n' || c == '.' || c == ',' || c == '?' || c == '!') {
            return true;
        }
        return false;
    }

    /**
     * Called only from onWordCommitted. There z means the text before ends in a separator other
     * than a space, z2 that the text after starts with a word connector, and z3 that it starts
     * with a space. handleComposingCommit receives the last two in the other order.
     */
    private static void handleTextChange(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, boolean z, boolean z2, boolean z3, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, boolean z4) {
        CharSequence charSequence4 = charSequence;
        CharSequence charSequence5 = charSequence2;
        boolean z5 = z;
        // A separator before the cursor followed by a space after it leaves nothing to undo.
        if (z5 && z3) {
            return;
        }
        if (z5 && z2) {
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, charSequence2);
            if (richInputConnection.getTrailingSpaceCount(charSequence5) > 0) {
                return;
            }
            String str = suggestedWords[0];
            String trimAtFirstSymbol = SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, charSequence3));
            String[] dropFirstWord = dropFirstWord(suggestedWords);
            String[] strArr = {"", ""};
            strArr[0] = str;
            strArr[1] = trimAtFirstSymbol;
            String[] followingWords = getFollowingWords(latinIME, charSequence3);
            String[] strArr2 = {""};
            setSuggestionsReversed(nlp, suggestedWords, strArr2, new String[]{trimAtFirstSymbol}, latinIME);
            setSuggestions(nlp, dropFirstWord, strArr, followingWords);
            pushHistoryAfterBackspace(nlp, dropFirstWord);
        } else if (!TextUtils.isEmpty(charSequence) && charSequence4.charAt(charSequence.length() - 1) == ' ' && z2) {
            if (richInputConnection.getTrailingSpaceCount(charSequence2) > 0) {
                return;
            }
            String[] suggestedWords2 = getSuggestedWords(richInputConnection, latinIME, charSequence);
            String[] dropFirstWord2 = dropFirstWord(suggestedWords2);
            setSuggestions(nlp, dropFirstWord2, new String[]{suggestedWords2[0], SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, charSequence3))}, getFollowingWords(latinIME, charSequence3));
            pushHistoryAfterBackspace(nlp, dropFirstWord2);
        } else if (richInputConnection.getTrailingSpaceCount(charSequence5) > 0 && !z2 && !z4) {
        } else {
            String[] suggestedWords;
            // A trailing space queries the text before the cursor; any other trailing separator
            // queries charSequence2.
            if (!TextUtils.isEmpty(charSequence) && latinIME.isSeparator(charSequence4.charAt(charSequence.length() - 1))) {
                if (charSequence4.charAt(charSequence.length() - 1) == ' ') {
                    suggestedWords = getSuggestedWords(richInputConnection, latinIME, charSequence);
                } else {
                    suggestedWords = getSuggestedWords(richInputConnection, latinIME, charSequence2);
                }
            } else {
                suggestedWords = getSuggestedWords(richInputConnection, latinIME, charSequence);
            }
            String[] dropFirstWord3 = dropFirstWord(suggestedWords);
            // The first suggestion is joined with no space to the leading run of the text after
            // the cursor, e.g. "hel" and "lo there" give "hello".
            String[] strArr4 = {suggestedWords[0] + SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, charSequence3))};
            String[] followingWords2 = getFollowingWords(latinIME, charSequence3);
            setSuggestions(nlp, dropFirstWord3, strArr4, followingWords2);
            pushHistoryAfterBackspace(nlp, dropFirstWord3);
        }
    }

    /**
     * Called only from onWordCommitted. There z means the text before ends in a separator other
     * than a space, z2 that the text after starts with a space, and z3 that it starts with a word
     * connector.
     */
    private static void handleComposingCommit(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, boolean z, boolean z2, boolean z3, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3) {
        boolean z4 = z;
        CharSequence charSequence4 = charSequence;
        CharSequence charSequence5 = charSequence2;
        if (z4 && z2) {
            getSuggestedWords(richInputConnection, latinIME, charSequence2);
            // precedingWords always has four slots; the word in slot 3 becomes the current word.
            String[] precedingWords = extractPrecedingWords(charSequence2);
            String[] strArr = {precedingWords[precedingWords.length - 1]};
            String[] strArr2 = {"", "", ""};
            // Each word moves one slot right; slot 0 is not cleared.
            for (int i = 0; i < precedingWords.length - 1; i++) {
                precedingWords[(precedingWords.length - 1) - i] = precedingWords[((precedingWords.length - 1) - i) - 1];
            }
            setSuggestionsRaw(nlp, precedingWords, strArr, strArr2, false);
            return;
        }
        boolean z5 = z3;
        if (z4 && z5) {
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, charSequence2);
            String str = "";
            // Only when N reports no positive count is the first suggestion joined onto the
            // current word and removed from the preceding words.
            if (richInputConnection.getTrailingSpaceCount(charSequence5) <= 0) {
                str = suggestedWords[0];
                suggestedWords = dropFirstWord(suggestedWords);
            }
            String[] current = {str + SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, charSequence3))};
            String[] followingWords = getFollowingWords(latinIME, charSequence3);
            setSuggestionsReversed(nlp, suggestedWords, current, followingWords, latinIME);
        } else if (!TextUtils.isEmpty(charSequence) && charSequence4.charAt(charSequence.length() - 1) == ' ' && z5) {
            if (richInputConnection.getTrailingSpaceCount(charSequence2) > 0) {
                return;
            }
            String[] suggestedWords2 = getSuggestedWords(richInputConnection, latinIME, charSequence);
            setSuggestionsReversed(nlp, dropFirstWord(suggestedWords2), new String[]{suggestedWords2[0] + SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, charSequence3))}, getFollowingWords(latinIME, charSequence3), latinIME);
        } else if (!TextUtils.isEmpty(charSequence3) && latinIME.isWordConnector(charSequence3.charAt(0))) {
            // With a space before the cursor, current is only the trimmed word after it and all
            // suggestions stay as preceding words. Otherwise the first suggestion is joined to it
            // and removed from the preceding words.
            boolean z7 = !TextUtils.isEmpty(charSequence2) && charSequence5.charAt(charSequence2.length() - 1) == ' ';
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, charSequence2);
            String[] dropFirstWord = dropFirstWord(suggestedWords);
            String str3 = suggestedWords[0];
            String trimAtFirstSymbol = SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, charSequence3));
            StringBuilder sb = new StringBuilder();
            if (!z7) {
                sb.append(str3);
            }
            sb.append(trimAtFirstSymbol);
            String[] strArr4 = {sb.toString()};
            String[] followingWords2 = getFollowingWords(latinIME, charSequence3);
            if (!z7) {
                setSuggestionsReversed(nlp, dropFirstWord, strArr4, followingWords2, latinIME);
                return;
            }
            setSuggestionsReversed(nlp, suggestedWords, strArr4, followingWords2, latinIME);
        }
    }

    /**
     * Returns false only when a commit is pending and N reports a positive count; true in every
     * other case.
     */
    private static boolean shouldSkipUpdate(RichInputConnection richInputConnection, CharSequence charSequence) {
        boolean z;
        if (richInputConnection.getTrailingSpaceCount(charSequence) > 0) {
            z = true;
        } else {
            z = false;
        }
        return !historyPending || !z;
    }

    public static void onWordCommitted(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, boolean z, boolean z2, boolean z3, boolean z4, boolean z5) {
        boolean z6;
        boolean z7;
        boolean z8;
        boolean z9 = z5;
        CharSequence charSequence4 = charSequence;
        CharSequence charSequence6 = charSequence3;
        if (!z9) {
            return;
        }
        boolean z10 = false;
        if (!TextUtils.isEmpty(charSequence)) {
            if (charSequence4.charAt(charSequence.length() - 1) == ' ') {
                z6 = true;
            } else {
                z6 = false;
            }
            if (latinIME.isSeparator(charSequence4.charAt(charSequence.length() - 1)) && !z6) {
                z7 = true;
            } else {
                z7 = false;
            }
        } else {
            z7 = false;
        }
        if (!TextUtils.isEmpty(charSequence3)) {
            z8 = charSequence6.charAt(0) == ' ';
        } else {
            z8 = false;
        }
        if (!TextUtils.isEmpty(charSequence3)) {
            z10 = latinIME.isWordConnector(charSequence6.charAt(0));
        }
        // Returning here leaves historyPending set, so a later call still sees the pending commit.
        if (z2) {
            return;
        }
        // handleTextChange therefore runs unless z is set or a commit is pending with a positive N
        // count.
        if (shouldSkipUpdate(richInputConnection, charSequence2) && !z) {
            handleTextChange(richInputConnection, latinIME, nlp, z7, z10, z8, charSequence, charSequence2, charSequence3, z4);
        }
        // Two undo passes: the first with the suggested word as current, the second with the
        // window moved one word forward.
        if (z3) {
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, charSequence);
            String[] dropFirstWord2 = dropFirstWord(suggestedWords);
            String[] current = {suggestedWords[0]};
            String[] splitWords = splitWords(latinIME, charSequence3, false);
            setSuggestions(nlp, dropFirstWord2, current, splitWords);
            // Shift the preceding words right and the following words left by one.
            for (int i = 0; i < dropFirstWord2.length - 1; i++) {
                dropFirstWord2[(dropFirstWord2.length - 1) - i] = dropFirstWord2[((dropFirstWord2.length - 1) - i) - 1];
            }
            // The word just undone becomes the nearest preceding word, e.g. ["you","see",""] with
            // "la" gives ["la","you","see"].
            dropFirstWord2[0] = current[0];
            for (int i2 = 0; i2 < splitWords.length - 1; i2++) {
                splitWords[i2] = splitWords[i2 + 1];
            }
            // The last following slot is emptied after the left shift, e.g. ["ter","now","x"]
            // gives ["now","x",""].
            splitWords[splitWords.length - 1] = "";
            setSuggestions(nlp, dropFirstWord2, new String[]{""}, splitWords);
        }
        // The flag is cleared only after shouldSkipUpdate has read it; handleComposingCommit does
        // not read it.
        historyPending = false;
        handleComposingCommit(richInputConnection, latinIME, nlp, z7, z8, z10, charSequence, charSequence2, charSequence3);
    }

    public static void onComposingUpdate(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence charSequence, CharSequence charSequence2, boolean z, boolean z2, boolean z3) {
        boolean z4;
        // z4 is true when the text before the cursor ends in a space. All suggestions then count
        // as preceding words, and the current word is only the part after the cursor.
        if (z3) {
            if (TextUtils.isEmpty(charSequence) || charSequence.charAt(charSequence.length() - 1) != ' ') {
                z4 = false;
            } else {
                z4 = true;
            }
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, charSequence);
            String[] dropFirstWord = z4 ? suggestedWords : dropFirstWord(suggestedWords);
            String str = SuggestionUtils.trimSymbols(latinIME, suggestedWords[0]);
            String trimSymbols = SuggestionUtils.trimSymbols(latinIME, richInputConnection.getWordBeforeCursor(null, 30));
            String trimAtFirstSymbol = SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, charSequence2));
            StringBuilder sb = new StringBuilder();
            if (z4) {
                sb.append(trimAtFirstSymbol);
            } else {
                sb.append(str);
                sb.append(trimAtFirstSymbol);
            }
            String[] strArr = {sb.toString()};
            // The builder is reused, so it must be emptied before the second word is built.
            sb.setLength(0);
            String[] strArr2 = {sb.append(trimSymbols).append(trimAtFirstSymbol).toString()};
            String[] followingWords = getFollowingWords(latinIME, charSequence2);
            // z suppresses both calls; z2 suppresses only the undo.
            if (!z) {
                if (!z2) {
                    setSuggestions(nlp, dropFirstWord, strArr, followingWords);
                }
                setSuggestionsReversed(nlp, dropFirstWord, strArr2, followingWords, latinIME);
            }
        }
    }

    /**
     * i is compared as a code point against space and line feed.
     */
    public static void onSeparatorInserted(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence charSequence, CharSequence charSequence2, int i, boolean z, boolean z2, boolean z3) {
        boolean z4;
        boolean z5;
        boolean z6;
        boolean z7;
        String str;
        String[] strArr;
        String[] strArr2;
        if (z3) {
            boolean z8 = false;
            if (!TextUtils.isEmpty(charSequence)) {
                z4 = latinIME.isWordConnector(charSequence.charAt(charSequence.length() - 1));
                z5 = charSequence.charAt(charSequence.length() - 1) == ' ';
            } else {
                z5 = false;
                z4 = false;
            }
            if (!TextUtils.isEmpty(charSequence2)) {
                z6 = latinIME.isWordConnector(charSequence2.charAt(0));
                z8 = charSequence2.charAt(0) == ' ';
                z7 = Character.isLetter(charSequence2.charAt(0));
            } else {
                z6 = false;
                z7 = false;
            }
            // Runs only when a word connector sits on both sides of the cursor.
            if (z4 && z6) {
                if (z2) {
                    strArr2 = getSuggestedWords(richInputConnection, latinIME, charSequence);
                } else {
                    strArr2 = getSuggestedWords(richInputConnection, latinIME, charSequence);
                }
                String[] dropFirstWord = dropFirstWord(strArr2);
                String str2 = strArr2[0];
                String trimAtFirstSymbol = SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, charSequence2));
                String[] strArr3 = {str2 + trimAtFirstSymbol};
                String[] followingWords2 = getFollowingWords(latinIME, charSequence2);
                // 32 is a space.
                if (32 != i) {
                    // For any inserted character but a space: undo the joined word, then learn the
                    // two halves as current words. Finally undo once more with every suggestion as
                    // preceding and the second half as following.
                    setSuggestions(nlp, dropFirstWord, strArr3, followingWords2);
                    setSuggestionsReversed(nlp, dropFirstWord, new String[]{str2, trimAtFirstSymbol}, followingWords2, latinIME);
                    setSuggestions(nlp, strArr2, new String[]{""}, new String[]{trimAtFirstSymbol});
                } else {
                    if (!z2) {
                        setSuggestions(nlp, dropFirstWord, strArr3, followingWords2);
                    }
                    if (z) {
                        setSuggestions(nlp, strArr2, new String[]{trimAtFirstSymbol}, followingWords2);
                    }
                    setSuggestionsReversed(nlp, dropFirstWord, new String[]{str2, trimAtFirstSymbol}, followingWords2, latinIME);
                }
            }
            // Runs when a space touches the cursor on either side. A line feed is skipped unless a
            // connector follows, and a space is always skipped.
            if (z5 || z8) {
                // 10 is a line feed.
                if (10 != i || z6) {
                    if (32 != i) {
                        String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, charSequence);
                        String str3 = suggestedWords[0];
                        // Without a space after the cursor, the current word is the part after it;
                        // with one, the following words are used.
                        if (!z8) {
                            strArr = new String[]{getFirstWordPart(latinIME, charSequence2)};
                        } else {
                            strArr = getFollowingWords(latinIME, charSequence2);
                        }
                        // str is empty whenever the first suggestion has text.
                        if (!TextUtils.isEmpty(str3)) {
                            str = "";
                        } else {
                            str = CursorTextReader.getWordBeforeCursor(richInputConnection);
                        }
                        // A space before and a letter after the cursor take the four preceding
                        // words directly from the text, unreversed.
                        if (z5 && z7) {
                            setSuggestionsRaw(nlp, getPrecedingWords(richInputConnection), strArr, new String[]{"", "", ""}, false);
                        } else if (!z2) {
                            setSuggestions(nlp, suggestedWords, new String[]{str}, strArr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a LearningManager receives the words. They are added from the last index to the first,
     * so a nearest-first array is added oldest word first.
     */
    private static void pushHistoryAfterBackspace(BaseLearner nlp, String[] strArr) {
        if (nlp instanceof LearningManager) {
            if (Logger.enabled) {
                Logger.debugTag("ImeContextManager", "pushHistoryAfterBackspace");
            }
            int length = strArr.length;
            for (int i = 0; i < length; i++) {
                ((LearningManager) nlp).addLearnedText(strArr[(length - 1) - i]);
            }
        }
    }

    private static void setSuggestions(BaseLearner nlp, String[] before, String[] current, String[] follow) {
        setSuggestionsRaw(nlp, before, current, follow, true);
    }

    /**
     * With reverse false the caller must already supply before oldest-first, as the four-slot
     * arrays are; nearest-first arrays need reverse true.
     */
    private static void setSuggestionsRaw(BaseLearner nlp, String[] before, String[] current, String[] follow, boolean reverse) {
        if (reverse) {
            before = reverseArray(before);
        }
        nlp.undoLearn(before, current, follow);
    }

    /**
     * Returns a new array in reverse order; the input is left as it is.
     */
    public static String[] reverseArray(String[] strArr) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < strArr.length; i++) {
            arrayList.add(strArr[(strArr.length - i) - 1]);
        }
        return (String[]) arrayList.toArray(new String[strArr.length]);
    }

    private static void setSuggestionsReversed(BaseLearner nlp, String[] before, String[] current, String[] follow, InputSettings latinIME) {
        setSuggestionsWith(nlp, before, current, follow, latinIME, true);
    }

    /**
     * Learning is requested with the flag set to the negation of options.learnable, so a learnable
     * setting passes false.
     */
    private static void setSuggestionsWith(BaseLearner nlp, String[] before, String[] current, String[] follow, InputSettings latinIME, boolean reverse) {
        if (reverse) {
            before = reverseArray(before);
        }
        nlp.learnWords(before, current, follow, !latinIME.config.learnable);
    }

    private static String[] getPrecedingWords(RichInputConnection richInputConnection) {
        CharSequence charSequence = richInputConnection.getTextBeforeCursor(30, 0);
        int i = 0;
        // Drops the last two characters before trimming, e.g. "the cat a" becomes "the cat".
        if (!TextUtils.isEmpty(charSequence) && charSequence.length() > 1) {
            charSequence = charSequence.subSequence(0, (charSequence.length() - 1) - 1).toString().trim();
        }
        String[] strArr = {"", "", "", ""};
        if (!TextUtils.isEmpty(charSequence)) {
            int length = charSequence.length() - 1;
            while (true) {
                // The scan stops before index 0, so a delimiter in the first position stays in the
                // text.
                if (length <= 0) {
                    break;
                } else if (isWordDelimiter(charSequence.charAt(length))) {
                    charSequence = charSequence.subSequence(length + 1, charSequence.length());
                    break;
                } else {
                    length--;
                }
            }
        }
        String[] split = charSequence.toString().split(" ");
        // The last four words are right-aligned, as in updateWordContext.
        if (split.length > 0) {
            while (i < 4 && i < split.length) {
                strArr[3 - i] = split[(split.length - i) - 1];
                i++;
            }
        }
        return strArr;
    }

    /**
     * Always returns three slots holding entries 1 to 3, e.g. ["a","b","c","d","e"] gives
     * ["b","c","d"]; missing entries stay "".
     */
    public static String[] dropFirstWord(String[] strArr) {
        String[] strArr2 = {"", "", ""};
        for (int i = 0; i < strArr.length - 1 && i < 3; i++) {
            strArr2[i] = strArr[i + 1];
        }
        return strArr2;
    }

    @Deprecated
    private static String[] getSuggestedWords(RichInputConnection richInputConnection, InputSettings latinIME, CharSequence charSequence) {
        a0_2.a_2[] suggestedWordArr = richInputConnection.getPreviousWords(1, charSequence).b;
        String[] strArr = new String[suggestedWordArr.length];
        for (int i = 0; i < suggestedWordArr.length; i++) {
            String str = "";
            strArr[i] = "";
            a0_2.a_2 suggestedWord = suggestedWordArr[i];
            if (suggestedWord != null) {
                if (!TextUtils.isEmpty(suggestedWord.a)) {
                    str = suggestedWordArr[i].a.toString();
                }
                strArr[i] = str;
            }
        }
        return strArr;
    }

    /**
     * Skips the first token, e.g. "lo big dog\nmore" gives ["big","dog",""].
     */
    public static String[] getFollowingWords(InputSettings latinIME, CharSequence charSequence) {
        return splitWords(latinIME, charSequence, true);
    }

    /**
     * Returns the text up to the first space, line break, symbol or word separator; returns "" for
     * empty input.
     */
    public static String getFirstWordPart(InputSettings latinIME, CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return "";
        }
        int length = charSequence.length();
        for (int i = 0; i < length; i++) {
            char charAt = charSequence.charAt(i);
            if (' ' == charAt || '\n' == charAt || SymbolUtils.isSymbol(charAt) || latinIME.isSeparator(charAt)) {
                return charSequence.subSequence(0, i).toString();
            }
        }
        return charSequence.toString();
    }

    /**
     * Cuts at the first line break or at a separator other than a space, so a space never ends the
     * scan. Always returns three slots, and z skips the first token. Consecutive spaces yield
     * empty tokens, e.g. "a  b" gives ["a","","b"].
     */
    private static String[] splitWords(InputSettings latinIME, CharSequence charSequence, boolean z) {
        String[] strArr = {"", "", ""};
        if (TextUtils.isEmpty(charSequence)) {
            return strArr;
        }
        int i = 0;
        while (i < charSequence.length()) {
            char charAt = charSequence.charAt(i);
            if ('\n' == charAt || (' ' != charAt && latinIME.isSeparator(charAt))) {
                break;
            }
            i++;
        }
        String[] split = charSequence.subSequence(0, i).toString().split(" ");
        if (z) {
            for (int i2 = 0; i2 < 3 && i2 < split.length - 1; i2++) {
                strArr[i2] = split[i2 + 1];
            }
        } else {
            for (int i3 = 0; i3 < 3 && i3 < split.length; i3++) {
                strArr[i3] = split[i3];
            }
        }
        return strArr;
    }

    public static void updateContextAfterEdit(CharSequence charSequence, CharSequence charSequence2, RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp) {
        String[] extractPrecedingWords = extractPrecedingWords(charSequence);
        String firstWordPart = getFirstWordPart(latinIME, charSequence2);
        String[] splitWords = splitWords(latinIME, charSequence2, true);
        if (Logger.enabled) {
            Logger.verboseTag("ImeContextManager", "before:" + Arrays.toString(extractPrecedingWords));
            Logger.verboseTag("ImeContextManager", "text:" + firstWordPart);
            Logger.verboseTag("ImeContextManager", "after:" + Arrays.toString(splitWords));
        }
        // extractPrecedingWords is oldest-first, so no reversal. The current word is the start of
        // the text after the cursor, and the following words skip it.
        setSuggestionsRaw(nlp, extractPrecedingWords, new String[]{firstWordPart}, splitWords, false);
    }

    /**
     * Trims, keeps only the text after the last delimiter and returns its last four words
     * right-aligned. "Hi. how are you" keeps " how are you", whose leading space yields an empty
     * token, giving ["","how","are","you"].
     */
    private static String[] extractPrecedingWords(CharSequence charSequence) {
        if (!TextUtils.isEmpty(charSequence)) {
            charSequence = charSequence.toString().trim();
        }
        String[] strArr = {"", "", "", ""};
        if (!TextUtils.isEmpty(charSequence)) {
            int length = charSequence.length();
            int i = length - 1;
            while (true) {
                // Index 0 is never tested, so a delimiter at the start stays in the text.
                if (i <= 0) {
                    break;
                } else if (isWordDelimiter(charSequence.charAt(i))) {
                    charSequence = charSequence.subSequence(i + 1, length);
                    break;
                } else {
                    i--;
                }
            }
        }
        String[] split = charSequence.toString().split(" ");
        if (split.length > 0) {
            for (int i2 = 0; i2 < 4 && i2 < split.length; i2++) {
                strArr[3 - i2] = split[(split.length - i2) - 1];
            }
        }
        return strArr;
    }

    /**
     * Learns with the entries as nearest-first preceding words, two empty current slots and the
     * words following the cursor.
     */
    public static void setHistoryCandidates(BaseLearner nlp, InputSettings latinIME, a0_2.a_2[] suggestedWordArr, RichInputConnection richInputConnection) {
        String[] strArr = new String[suggestedWordArr.length];
        for (int i = 0; i < suggestedWordArr.length; i++) {
            String str = "";
            strArr[i] = "";
            a0_2.a_2 suggestedWord = suggestedWordArr[i];
            if (suggestedWord != null) {
                if (!TextUtils.isEmpty(suggestedWord.a)) {
                    str = suggestedWordArr[i].a.toString();
                }
                strArr[i] = str;
            }
        }
        setSuggestionsWith(nlp, strArr, new String[]{"", ""}, getFollowingWords(latinIME, richInputConnection.getTextAfterCursor(30, 0)), latinIME, true);
    }

    /**
     * Undoes with the entries reversed, three empty current slots and the words following the
     * cursor.
     */
    public static void setHistorySuggestions(BaseLearner nlp, InputSettings latinIME, a0_2.a_2[] suggestedWordArr, RichInputConnection richInputConnection) {
        String[] strArr = new String[suggestedWordArr.length];
        for (int i = 0; i < suggestedWordArr.length; i++) {
            String str = "";
            strArr[i] = "";
            a0_2.a_2 suggestedWord = suggestedWordArr[i];
            if (suggestedWord != null) {
                if (!TextUtils.isEmpty(suggestedWord.a)) {
                    str = suggestedWordArr[i].a.toString();
                }
                strArr[i] = str;
            }
        }
        setSuggestionsRaw(nlp, strArr, new String[]{"", "", ""}, splitWords(latinIME, richInputConnection.getTextAfterCursor(30, 0), true), true);
    }

    public static void onSymbolCommitted(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, String str, boolean z) {
        String str2 = str;
        if (!z) {
            return;
        }
        // With a positive N count all suggestions stay as preceding words; otherwise the first is
        // dropped. The symbol itself is the current word.
        boolean z3 = richInputConnection.getTrailingSpaceCount(null) > 0;
        String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, null);
        String[] dropFirstWord = z3 ? suggestedWords : dropFirstWord(suggestedWords);
        String[] followingWords = getFollowingWords(latinIME, richInputConnection.getTextAfterCursor(30, 0));
        setSuggestionsReversed(nlp, dropFirstWord, new String[]{str2}, followingWords, latinIME);
    }

    public static void commitSuggestion(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence charSequence, String str, int i, boolean z) {
        if (!z) {
            return;
        }
        // The pending position is shared with commitTypedWord and updateWordContext. The first
        // call records i. A second call at the same i clears it and still runs. A call at any
        // other i clears it and returns. So commitSuggestion at 5 and then commitTypedWord at 5
        // both run, while a later call at 7 only resets.
        int i2 = pendingPosition;
        if (i2 == -1) {
            pendingPosition = i;
        } else if (i2 != i) {
            pendingPosition = -1;
            return;
        } else {
            pendingPosition = -1;
        }
        historyPending = true;
        boolean z3 = richInputConnection.getTrailingSpaceCount(charSequence) > 0;
        String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, charSequence);
        String[] dropFirstWord = z3 ? suggestedWords : dropFirstWord(suggestedWords);
        String[] strArr = {str};
        String[] followingWords = getFollowingWords(latinIME, richInputConnection.getTextAfterCursor(30, 0));
        setSuggestions(nlp, dropFirstWord, strArr, followingWords);
    }

    public static void commitTypedWord(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence charSequence, String str, int i, boolean z) {
        if (!z) {
            return;
        }
        int i2 = pendingPosition;
        if (i2 == -1) {
            pendingPosition = i;
        } else if (i2 != i) {
            pendingPosition = -1;
            return;
        } else {
            pendingPosition = -1;
        }
        historyPending = true;
        boolean z3 = richInputConnection.getTrailingSpaceCount(charSequence) > 0;
        String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, charSequence);
        String[] dropFirstWord = z3 ? suggestedWords : dropFirstWord(suggestedWords);
        String[] strArr = {str};
        // z4 is true unless the next character is a single space; in that case splitWords skips
        // the first token of the text after the cursor.
        boolean z4 = !TextUtils.equals(richInputConnection.getTextAfterCursor(1, 0), " ");
        String charSequence2 = richInputConnection.getTextAfterCursor(30, 0).toString();
        // A leading line break is kept because trim would remove it and splitWords would then no
        // longer stop there.
        if (!TextUtils.isEmpty(charSequence2) && charSequence2.charAt(0) != '\n') {
            charSequence2 = charSequence2.trim();
        }
        setSuggestions(nlp, dropFirstWord, strArr, splitWords(latinIME, charSequence2, z4));
    }

    public static void updateContextAroundCursor(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, String str, boolean z) {
        CharSequence charSequence;
        CharSequence charSequence2;
        if (!z) {
            return;
        }
        CharSequence textBeforeCursor = richInputConnection.getTextBeforeCursor(30, 0);
        CharSequence textAfterCursor = richInputConnection.getTextAfterCursor(30, 0);
        String[] strArr = {"", "", "", ""};
        String[] strArr2 = {"", "", ""};
        String[] strArr3 = {"", "", ""};
        if (!TextUtils.isEmpty(textBeforeCursor)) {
            int length = textBeforeCursor.length();
            int i = length - 1;
            while (true) {
                // Index 0 is not tested, so a delimiter at the start is kept.
                if (i <= 0) {
                    break;
                } else if (isWordDelimiter(textBeforeCursor.charAt(i))) {
                    textBeforeCursor = textBeforeCursor.subSequence(i + 1, length);
                    break;
                } else {
                    i--;
                }
            }
        }
        if (Logger.enabled) {
            Logger.debugTag("ImeContextManager", "textBeforeCursor:" + textBeforeCursor);
        }
        if (!TextUtils.isEmpty(textAfterCursor)) {
            int length2 = textAfterCursor.length();
            int i2 = 0;
            while (true) {
                if (i2 >= length2) {
                    break;
                } else if (isWordDelimiter(textAfterCursor.charAt(i2))) {
                    // Only the text up to the first delimiter after the cursor is kept.
                    textAfterCursor = textAfterCursor.subSequence(0, i2);
                    break;
                } else {
                    i2++;
                }
            }
        }
        if (Logger.enabled) {
            Logger.debugTag("ImeContextManager", "textAfterCursor :" + textAfterCursor);
        }
        // The word touching the cursor is split into its part before and after the cursor.
        if (TextUtils.isEmpty(textBeforeCursor)) {
            charSequence = null;
        } else {
            int length3 = textBeforeCursor.length();
            int i3 = length3;
            while (true) {
                int i4 = i3 - 1;
                if (i4 <= -1) {
                    charSequence = null;
                    break;
                }
                if (textBeforeCursor.charAt(i4) == ' ') {
                    // i3 is the index after the space, so this is the word part after the last
                    // space.
                    charSequence = textBeforeCursor.subSequence(i3, length3);
                    break;
                }
                i3--;
            }
            charSequence = charSequence == null ? textBeforeCursor : charSequence;
        }
        // The preceding words come from the text before that word part.
        CharSequence charSequence4 = (charSequence == null || TextUtils.isEmpty(textBeforeCursor)) ? textBeforeCursor : textBeforeCursor.subSequence(0, textBeforeCursor.length() - charSequence.length());
        String[] split = charSequence4.toString().split(" ");
        if (split.length > 0) {
            for (int i5 = 0; i5 < 4 && i5 < split.length; i5++) {
                strArr[3 - i5] = split[(split.length - i5) - 1];
            }
        }
        if (TextUtils.isEmpty(textAfterCursor)) {
            charSequence2 = null;
        } else {
            charSequence2 = null;
            int length4 = textAfterCursor.length();
            for (int i6 = 0; i6 < length4; i6++) {
                if (textAfterCursor.charAt(i6) == ' ') {
                    charSequence2 = textAfterCursor.subSequence(0, i6);
                    break;
                }
            }
            charSequence2 = charSequence2 == null ? textAfterCursor : charSequence2;
        }
        // The after-part of the word is removed; the rest is trimmed and split into up to three
        // following words.
        if (!(charSequence2 == null || TextUtils.isEmpty(textAfterCursor) || charSequence2.length() > textAfterCursor.length())) {
            textAfterCursor = textAfterCursor.subSequence(charSequence2.length(), textAfterCursor.length());
        }
        String[] split2 = textAfterCursor.toString().trim().split(" ");
        if (split2.length > 0) {
            for (int i7 = 0; i7 < 3 && i7 < split2.length; i7++) {
                strArr3[i7] = split2[i7];
            }
        }
        StringBuilder sb = new StringBuilder();
        // The two parts are joined without a space, e.g. "hel" and "lo" give "hello". With both
        // parts empty, current stays "".
        if (!TextUtils.isEmpty(charSequence)) {
            sb.append(charSequence);
        }
        if (!TextUtils.isEmpty(charSequence2)) {
            sb.append(charSequence2);
        }
        if (!TextUtils.isEmpty(sb)) {
            strArr2[0] = sb.toString();
        }
        if (Logger.enabled) {
            Logger.debugTag("ImeContextManager", "prev:" + Arrays.toString(strArr));
            Logger.debugTag("ImeContextManager", "text:" + Arrays.toString(strArr2));
            Logger.debugTag("ImeContextManager", "follow:" + Arrays.toString(strArr3));
        }
        // No reversal: strArr is already oldest-first.
        setSuggestionsWith(nlp, strArr, strArr2, strArr3, latinIME, false);
    }

    public static void applySuggestions(BaseLearner nlp, InputSettings latinIME, RichInputConnection richInputConnection, CharSequence charSequence, boolean z, boolean z2, boolean z3) {
        if (!z3) {
            return;
        }
        a0_2 suggestions = richInputConnection.getPreviousWords(1, charSequence);
        if (suggestions != null && (nlp instanceof LearningManager)) {
            a0_2.a_2[] suggestedWordArr = suggestions.b;
            int length = suggestedWordArr.length;
            boolean z4 = false;
            int codePointBeforeCursor = richInputConnection.getCodePointBeforeCursor();
            // 45 is '-', 39 is '\''.
            if (StringUtils.isLetterCodePoint(codePointBeforeCursor) || 45 == codePointBeforeCursor || 39 == codePointBeforeCursor) {
                z4 = true;
            }
            // z4 is also set when z holds and the result of getWordBeforeCursor equals entry 0's text.
            if (z && !z4) {
                String wordBefore = richInputConnection.getWordBeforeCursor(charSequence, 30);
                a0_2.a_2 suggestedWord = suggestedWordArr[0];
                String str = null;
                CharSequence charSequence2 = suggestedWord == null ? null : suggestedWord.a;
                if (charSequence2 != null) {
                    str = charSequence2.toString();
                }
                if (TextUtils.equals(wordBefore, str)) {
                    z4 = true;
                }
            }
            // Entries are added from last to first, so entry 0, when kept, is added last.
            for (int i = length - 1; i >= 0; i--) {
                a0_2.a_2 suggestedWord2 = suggestedWordArr[i];
                if (suggestedWord2 != null && (i != 0 || !z4)) {
                    CharSequence charSequence3 = suggestedWord2.a;
                    // Only non-empty text is symbol-trimmed; empty or null text is passed as it
                    // is.
                    if (!TextUtils.isEmpty(charSequence3)) {
                        charSequence3 = SuggestionUtils.trimSymbols(latinIME, suggestedWord2.a.toString());
                    }
                    ((LearningManager) nlp).addLearnedText(charSequence3);
                }
            }
            a0_2.a_2 suggestedWord3 = suggestedWordArr[0];
            // When entry 0 is a symbol sequence, prepareLearning follows the additions.
            if (suggestedWord3 != null && SymbolUtils.isSymbolSequence(suggestedWord3.a)) {
                ((LearningManager) nlp).prepareLearning();
            }
            // The undo runs before the learn call for the same entries.
            if (z2) {
                setHistorySuggestions(nlp, latinIME, suggestedWordArr, richInputConnection);
                setHistoryCandidates(nlp, latinIME, suggestedWordArr, richInputConnection);
            }
        }
    }

    public static void onWordCommitWithText(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, String str, String str2, boolean z) {
        String str3 = str2;
        if (!z) {
            return;
        }
        boolean z3 = richInputConnection.getTrailingSpaceCount(str) > 0;
        String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, str);
        String[] dropFirstWord = z3 ? suggestedWords : dropFirstWord(suggestedWords);
        String[] strArr = {str3};
        // getFollowingWords of "" gives three empty slots, so no following words are sent.
        String[] followingWords = getFollowingWords(latinIME, "");
        setSuggestionsReversed(nlp, dropFirstWord, strArr, followingWords, latinIME);
    }

    // Position given to the last accepted commit call; -1 when none is pending.
    private static int pendingPosition = -1;
    // Set by a commit call, cleared once onWordCommitted has handled the change.
    private static boolean historyPending;
}
