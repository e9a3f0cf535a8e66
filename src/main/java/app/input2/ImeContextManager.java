/*
 * Turns the text around the cursor into a word context of preceding words, a current word and
 * following words, and hands it to a BaseLearner through undoLearn (setSuggestionsRaw) or
 * learnWords (setSuggestionsWith). The public entry points react to commits, composing changes,
 * inserted separators, symbols and cursor moves. Many of them take words from getSuggestedWords,
 * whose entry 0 is used as the word at the cursor and whose other entries become preceding words.
 * Preceding-word arrays built that way are reversed before they reach the learner, while arrays
 * split straight from text are already oldest-first and pass unchanged. commitSuggestion,
 * commitTypedWord and updateWordContext gate each other through the static pendingPosition and set
 * historyPending; onWordCommitted reads historyPending through shouldSkipUpdate and then clears
 * it.
 */
package app.input2;

import android.text.TextUtils;

import com.android.inputmethod.latin.NgramContext;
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
 * Every member is static, so the pending position and the pending flag at the end are shared by
 * all callers.
 */
public class ImeContextManager {
    /**
     * Builds four preceding words, the word at the cursor and three following words from the last
     * line of textBefore and the first clause of textAfter, then undoes them without reversal.
     * Example: textBefore "x\nthe quick bro" and textAfter "wn fox. end" give before
     * ["","","the","quick"], current ["bro","",""] and follow ["wn","fox",""].
     */
    public static void updateWordContext(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence textBefore, CharSequence textAfter, int position, boolean useTextAfter, boolean enabled) {
        if (!enabled) {
            return;
        }
        // A call for a position other than the pending one clears it and is skipped.
        int pending = pendingPosition;
        if (pending != -1) {
            if (pending != position) {
                pendingPosition = -1;
                return;
            }
            pendingPosition = -1;
        } else {
            // With nothing pending, this call records its position and still goes on; a later call
            // at the same position clears it and also goes on.
            pendingPosition = position;
        }
        // While this flag is set, shouldSkipUpdate returns false for text with a positive
        // trailing-space count, so onWordCommitted skips handleTextChange until it clears the
        // flag.
        historyPending = true;
        // before is filled from the right, so the newest word sits at index 3 and unfilled slots
        // stay empty strings.
        String[] before = {"", "", "", ""};
        String[] current = {"", "", ""};
        String[] follow = {"", "", ""};
        if (!TextUtils.isEmpty(textBefore)) {
            int length = textBefore.length();
            // lineStart ends at -1 when there is no line break, so the subsequence then starts at
            // index 0 and covers all of textBefore.
            int lineStart = length - 1;
            while (lineStart > -1 && textBefore.charAt(lineStart) != '\n') {
                lineStart--;
            }
            // Only the text after the last line break is considered.
            CharSequence lastLine = textBefore.subSequence(lineStart + 1, length);
            if (!TextUtils.isEmpty(lastLine)) {
                int lineLength = lastLine.length();
                CharSequence currentWord = null;
                // The current word is everything after the last space. A line ending in a space
                // gives an empty current word, e.g. "hello " gives "" and leaves "hello " to be
                // split.
                for (int index = lineLength - 1; index > -1; index--) {
                    if (lastLine.charAt(index) == ' ') {
                        currentWord = lastLine.subSequence(index + 1, lineLength);
                        break;
                    }
                }
                // With no space at all the whole line is the current word, the remaining
                // subsequence is empty and "".split(" ") gives [""], so before[3] becomes "".
                currentWord = currentWord == null ? lastLine : currentWord;
                current[0] = currentWord.toString();
                CharSequence subSequence = lastLine.subSequence(0, lastLine.length() - currentWord.length());
                String[] split = subSequence.toString().split(" ");
                if (Logger.enabled) {
                    Logger.debugTag("ImeContextManager", "beforeSplit:" + Arrays.toString(split));
                }
                if (split.length > 0) {
                    // Copies at most the last four tokens, newest into index 3. Trailing empty
                    // tokens are dropped by String.split, but double spaces inside the text yield
                    // empty tokens that take a slot.
                    for (int fromEnd = 0; fromEnd < 4 && fromEnd < split.length; fromEnd++) {
                        before[3 - fromEnd] = split[(split.length - fromEnd) - 1];
                    }
                }
            }
        }
        // When useTextAfter is false, follow stays three empty strings.
        if (useTextAfter) {
            CharSequence fullTextAfter = textAfter;
            if (!TextUtils.isEmpty(fullTextAfter)) {
                int afterLength = fullTextAfter.length();
                int end = 0;
                // Cuts textAfter at the first character isWordDelimiter accepts; if none is found,
                // textAfter keeps its full value.
                while (true) {
                    if (end >= afterLength) {
                        break;
                    } else if (isWordDelimiter(fullTextAfter.charAt(end))) {
                        textAfter = fullTextAfter.subSequence(0, end);
                        break;
                    } else {
                        end++;
                    }
                }
            }
            // skipFirst is false here, so the fragment touching the cursor stays in slot 0, e.g.
            // "wn fox" gives ["wn","fox",""].
            follow = splitWords(latinIME, textAfter, false);
        }
        // No reversal, since before is already oldest-first.
        setSuggestionsRaw(nlp, before, current, follow, false);
    }

    /**
     * Space is not a delimiter, so the scans that use this stop only at a line break or at '.',
     * ',', '?' or '!'.
     */
    private static boolean isWordDelimiter(char c) {
        if (c == '\n' || c == '.' || c == ',' || c == '?' || c == '!') {
            return true;
        }
        return false;
    }

    /**
     * Called only from onWordCommitted. There endsWithSeparator means the text before ends in a separator other
     * than a space, connectorAfter that the text after starts with a word connector, and spaceAfter that it starts
     * with a space. handleComposingCommit receives the last two in the other order.
     */
    private static void handleTextChange(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, boolean endsWithSeparator, boolean connectorAfter, boolean spaceAfter, CharSequence textBefore, CharSequence previousTextBefore, CharSequence textAfter, boolean forceUpdate) {
        // A separator before the cursor followed by a space passes nothing to the learner.
        if (endsWithSeparator && spaceAfter) {
            return;
        }
        if (endsWithSeparator && connectorAfter) {
            // The suggestions are read from previousTextBefore before the trailing-space check, so
            // a positive count returns without learning or undoing anything.
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, previousTextBefore);
            if (richInputConnection.getTrailingSpaceCount(previousTextBefore) > 0) {
                return;
            }
            String firstWord = suggestedWords[0];
            String trimAtFirstSymbol = SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, textAfter));
            // dropFirstWord keeps entries 1 to 3, so the word used as current[0] is not repeated
            // among the preceding words, e.g. ["bro","the","quick","a"] gives ["the","quick","a"].
            String[] precedingWords = dropFirstWord(suggestedWords);
            String[] current = {"", ""};
            current[0] = firstWord;
            current[1] = trimAtFirstSymbol;
            String[] followingWords = getFollowingWords(latinIME, textAfter);
            String[] emptyCurrent = {""};
            // First learns the full suggestion list with an empty current word and the fragment
            // after the cursor as following word, then undoes the two halves as a two-slot current
            // word, then pushes the preceding words to history.
            setSuggestionsReversed(nlp, suggestedWords, emptyCurrent, new String[]{trimAtFirstSymbol}, latinIME);
            setSuggestions(nlp, precedingWords, current, followingWords);
            pushHistoryAfterBackspace(nlp, precedingWords);
        } else if (!TextUtils.isEmpty(textBefore) && textBefore.charAt(textBefore.length() - 1) == ' ' && connectorAfter) {
            if (richInputConnection.getTrailingSpaceCount(previousTextBefore) > 0) {
                return;
            }
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
            String[] precedingWords = dropFirstWord(suggestedWords);
            setSuggestions(nlp, precedingWords, new String[]{suggestedWords[0], SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, textAfter))}, getFollowingWords(latinIME, textAfter));
            pushHistoryAfterBackspace(nlp, precedingWords);
        } else if (richInputConnection.getTrailingSpaceCount(previousTextBefore) > 0 && !connectorAfter && !forceUpdate) {
        } else {
            String[] suggestedWords;
            // A trailing space queries the text before the cursor; any other trailing separator
            // queries previousTextBefore.
            if (!TextUtils.isEmpty(textBefore) && latinIME.isSeparator(textBefore.charAt(textBefore.length() - 1))) {
                if (textBefore.charAt(textBefore.length() - 1) == ' ') {
                    suggestedWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
                } else {
                    suggestedWords = getSuggestedWords(richInputConnection, latinIME, previousTextBefore);
                }
            } else {
                suggestedWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
            }
            String[] precedingWords = dropFirstWord(suggestedWords);
            // Joins the first suggestion with the fragment after the cursor into one word, e.g.
            // "bro" and "wn" give "brown".
            String[] current = {suggestedWords[0] + SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, textAfter))};
            String[] followingWords = getFollowingWords(latinIME, textAfter);
            setSuggestions(nlp, precedingWords, current, followingWords);
            pushHistoryAfterBackspace(nlp, precedingWords);
        }
    }

    /**
     * Called only from onWordCommitted. There endsWithSeparator means the text before ends in a separator other
     * than a space, spaceAfter that the text after starts with a space, and connectorAfter that it starts with a word
     * connector.
     */
    private static void handleComposingCommit(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, boolean endsWithSeparator, boolean spaceAfter, boolean connectorAfter, CharSequence textBefore, CharSequence previousTextBefore, CharSequence textAfter) {
        if (endsWithSeparator && spaceAfter) {
            getSuggestedWords(richInputConnection, latinIME, previousTextBefore);
            // The words come from extractPrecedingWords of previousTextBefore, and its newest slot
            // becomes the current word.
            String[] precedingWords = extractPrecedingWords(previousTextBefore);
            String[] current = {precedingWords[precedingWords.length - 1]};
            String[] follow = {"", "", ""};
            // Shifts every slot right by one and leaves slot 0 duplicated, e.g. ["a","b","c","d"]
            // becomes ["a","a","b","c"] with current "d".
            for (int i = 0; i < precedingWords.length - 1; i++) {
                precedingWords[(precedingWords.length - 1) - i] = precedingWords[((precedingWords.length - 1) - i) - 1];
            }
            setSuggestionsRaw(nlp, precedingWords, current, follow, false);
            return;
        }
        if (endsWithSeparator && connectorAfter) {
            // Unlike the other branches this one is not cut short by trailing spaces; the count
            // only decides whether the first suggestion is joined to the fragment.
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, previousTextBefore);
            String firstWord = "";
            // Only when getTrailingSpaceCount reports no positive count is the first suggestion joined onto the
            // current word and removed from the preceding words.
            if (richInputConnection.getTrailingSpaceCount(previousTextBefore) <= 0) {
                firstWord = suggestedWords[0];
                suggestedWords = dropFirstWord(suggestedWords);
            }
            String[] current = {firstWord + SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, textAfter))};
            String[] followingWords = getFollowingWords(latinIME, textAfter);
            setSuggestionsReversed(nlp, suggestedWords, current, followingWords, latinIME);
        } else if (!TextUtils.isEmpty(textBefore) && textBefore.charAt(textBefore.length() - 1) == ' ' && connectorAfter) {
            if (richInputConnection.getTrailingSpaceCount(previousTextBefore) > 0) {
                return;
            }
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
            setSuggestionsReversed(nlp, dropFirstWord(suggestedWords), new String[]{suggestedWords[0] + SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, textAfter))}, getFollowingWords(latinIME, textAfter), latinIME);
        } else if (!TextUtils.isEmpty(textAfter) && latinIME.isWordConnector(textAfter.charAt(0))) {
            // A space at the end of previousTextBefore means the first suggestion is not joined:
            // current is only the fragment and all suggestions stay preceding words.
            boolean endsWithSpace = !TextUtils.isEmpty(previousTextBefore) && previousTextBefore.charAt(previousTextBefore.length() - 1) == ' ';
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, previousTextBefore);
            String[] precedingWords = dropFirstWord(suggestedWords);
            String firstWord = suggestedWords[0];
            String trimAtFirstSymbol = SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, textAfter));
            StringBuilder sb = new StringBuilder();
            if (!endsWithSpace) {
                sb.append(firstWord);
            }
            sb.append(trimAtFirstSymbol);
            String[] current = {sb.toString()};
            String[] followingWords = getFollowingWords(latinIME, textAfter);
            if (!endsWithSpace) {
                setSuggestionsReversed(nlp, precedingWords, current, followingWords, latinIME);
                return;
            }
            setSuggestionsReversed(nlp, suggestedWords, current, followingWords, latinIME);
        }
    }

    /**
     * Returns false only when a commit is pending and getTrailingSpaceCount reports a positive count; true in every
     * other case.
     */
    private static boolean shouldSkipUpdate(RichInputConnection richInputConnection, CharSequence textBefore) {
        boolean hasTrailingSpaces;
        if (richInputConnection.getTrailingSpaceCount(textBefore) > 0) {
            hasTrailingSpaces = true;
        } else {
            hasTrailingSpaces = false;
        }
        // onWordCommitted treats true as permission to run handleTextChange.
        return !historyPending || !hasTrailingSpaces;
    }

    /**
     * Runs in a fixed order: classify the characters around the cursor, optionally
     * handleTextChange, optionally a two-step undo, clear historyPending, then
     * handleComposingCommit.
     */
    public static void onWordCommitted(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence textBefore, CharSequence previousTextBefore, CharSequence textAfter, boolean skipTextChange, boolean keepPending, boolean undoCommittedWord, boolean forceUpdate, boolean enabled) {
        boolean endsWithSpace;
        boolean endsWithSeparator;
        boolean spaceAfter;
        if (!enabled) {
            return;
        }
        boolean connectorAfter = false;
        // A trailing space is never counted as a separator, so endsWithSeparator and a trailing
        // space exclude each other.
        if (!TextUtils.isEmpty(textBefore)) {
            if (textBefore.charAt(textBefore.length() - 1) == ' ') {
                endsWithSpace = true;
            } else {
                endsWithSpace = false;
            }
            if (latinIME.isSeparator(textBefore.charAt(textBefore.length() - 1)) && !endsWithSpace) {
                endsWithSeparator = true;
            } else {
                endsWithSeparator = false;
            }
        } else {
            endsWithSeparator = false;
        }
        if (!TextUtils.isEmpty(textAfter)) {
            spaceAfter = textAfter.charAt(0) == ' ';
        } else {
            spaceAfter = false;
        }
        if (!TextUtils.isEmpty(textAfter)) {
            connectorAfter = latinIME.isWordConnector(textAfter.charAt(0));
        }
        // Returning here leaves historyPending as it was, so the next call still sees a pending
        // commit.
        if (keepPending) {
            return;
        }
        // handleTextChange therefore runs unless skipTextChange is set or a commit is pending with a positive getTrailingSpaceCount
        // count.
        if (shouldSkipUpdate(richInputConnection, previousTextBefore) && !skipTextChange) {
            handleTextChange(richInputConnection, latinIME, nlp, endsWithSeparator, connectorAfter, spaceAfter, textBefore, previousTextBefore, textAfter, forceUpdate);
        }
        // Undoes the first suggestion as current word, then shifts the context one word on and
        // undoes again with an empty current word. Example: preceding ["the","quick","a"], current
        // "brown", follow ["fox","jumps","x"] give a second call with ["brown","the","quick"] and
        // ["jumps","x",""].
        if (undoCommittedWord) {
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
            String[] precedingWords = dropFirstWord(suggestedWords);
            String[] current = {suggestedWords[0]};
            String[] splitWords = splitWords(latinIME, textAfter, false);
            setSuggestions(nlp, precedingWords, current, splitWords);
            // Shift the preceding words right and the following words left by one.
            for (int i = 0; i < precedingWords.length - 1; i++) {
                precedingWords[(precedingWords.length - 1) - i] = precedingWords[((precedingWords.length - 1) - i) - 1];
            }
            precedingWords[0] = current[0];
            for (int i = 0; i < splitWords.length - 1; i++) {
                splitWords[i] = splitWords[i + 1];
            }
            splitWords[splitWords.length - 1] = "";
            setSuggestions(nlp, precedingWords, new String[]{""}, splitWords);
        }
        // Cleared before handleComposingCommit, so any later commit call starts a new pending
        // cycle.
        historyPending = false;
        handleComposingCommit(richInputConnection, latinIME, nlp, endsWithSeparator, spaceAfter, connectorAfter, textBefore, previousTextBefore, textAfter);
    }

    /**
     * Builds two current words: undoCurrent from the trimmed first suggestion (dropped when the
     * text ends in a space) plus the fragment after the cursor, and learnCurrent from the trimmed
     * getWordBeforeCursor result plus the same fragment in every case.
     */
    public static void onComposingUpdate(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence textBefore, CharSequence textAfter, boolean skipLearning, boolean skipUndo, boolean enabled) {
        boolean endsWithSpace;
        // endsWithSpace is true when the text before the cursor ends in a space. All suggestions then count
        // as preceding words, and the current word is only the part after the cursor.
        if (enabled) {
            if (TextUtils.isEmpty(textBefore) || textBefore.charAt(textBefore.length() - 1) != ' ') {
                endsWithSpace = false;
            } else {
                endsWithSpace = true;
            }
            String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
            // With a trailing space nothing is typed before the cursor, so no suggestion is
            // dropped from the preceding words.
            String[] precedingWords = endsWithSpace ? suggestedWords : dropFirstWord(suggestedWords);
            String firstWord = SuggestionUtils.trimSymbols(latinIME, suggestedWords[0]);
            String trimSymbols = SuggestionUtils.trimSymbols(latinIME, richInputConnection.getWordBeforeCursor(null, 30));
            String trimAtFirstSymbol = SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, textAfter));
            StringBuilder sb = new StringBuilder();
            if (endsWithSpace) {
                sb.append(trimAtFirstSymbol);
            } else {
                sb.append(firstWord);
                sb.append(trimAtFirstSymbol);
            }
            String[] undoCurrent = {sb.toString()};
            sb.setLength(0);
            String[] learnCurrent = {sb.append(trimSymbols).append(trimAtFirstSymbol).toString()};
            String[] followingWords = getFollowingWords(latinIME, textAfter);
            // skipLearning suppresses both calls; skipUndo suppresses only the undo.
            if (!skipLearning) {
                if (!skipUndo) {
                    // The undo through undoLearn comes before learnWords, and both share the same
                    // preceding and following words.
                    setSuggestions(nlp, precedingWords, undoCurrent, followingWords);
                }
                setSuggestionsReversed(nlp, precedingWords, learnCurrent, followingWords, latinIME);
            }
        }
    }

    /**
     * separator is compared as a code point against space and line feed.
     */
    public static void onSeparatorInserted(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence textBefore, CharSequence textAfter, int separator, boolean undoSecondHalf, boolean skipUndo, boolean enabled) {
        boolean connectorBefore;
        boolean spaceBefore;
        boolean connectorAfter;
        boolean letterAfter;
        String currentWord;
        String[] after;
        String[] beforeWords;
        if (enabled) {
            // Only spaceAfter is set at declaration, so it stays false when textAfter is empty.
            boolean spaceAfter = false;
            if (!TextUtils.isEmpty(textBefore)) {
                connectorBefore = latinIME.isWordConnector(textBefore.charAt(textBefore.length() - 1));
                spaceBefore = textBefore.charAt(textBefore.length() - 1) == ' ';
            } else {
                spaceBefore = false;
                connectorBefore = false;
            }
            if (!TextUtils.isEmpty(textAfter)) {
                connectorAfter = latinIME.isWordConnector(textAfter.charAt(0));
                spaceAfter = textAfter.charAt(0) == ' ';
                letterAfter = Character.isLetter(textAfter.charAt(0));
            } else {
                connectorAfter = false;
                letterAfter = false;
            }
            // A separator inserted between two connector characters splits one word in two, e.g.
            // "well" and "known" around the cursor give joined "wellknown" and halves
            // "well","known".
            if (connectorBefore && connectorAfter) {
                if (skipUndo) {
                    beforeWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
                } else {
                    beforeWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
                }
                String[] precedingWords = dropFirstWord(beforeWords);
                String firstWord = beforeWords[0];
                String trimAtFirstSymbol = SuggestionUtils.trimAtFirstSymbol(latinIME, getFirstWordPart(latinIME, textAfter));
                String[] joined = {firstWord + trimAtFirstSymbol};
                String[] followingWords = getFollowingWords(latinIME, textAfter);
                // 32 is a space.
                if (32 != separator) {
                    // For a separator other than a space: undo the joined word, learn the two
                    // halves, then undo with an empty current word, all suggestions as preceding
                    // words and the second half as following.
                    setSuggestions(nlp, precedingWords, joined, followingWords);
                    setSuggestionsReversed(nlp, precedingWords, new String[]{firstWord, trimAtFirstSymbol}, followingWords, latinIME);
                    setSuggestions(nlp, beforeWords, new String[]{""}, new String[]{trimAtFirstSymbol});
                } else {
                    // For a space: skipUndo suppresses the undo of the joined word, undoSecondHalf
                    // adds an undo with the second half as current, and the two halves are learned
                    // in every case.
                    if (!skipUndo) {
                        setSuggestions(nlp, precedingWords, joined, followingWords);
                    }
                    if (undoSecondHalf) {
                        setSuggestions(nlp, beforeWords, new String[]{trimAtFirstSymbol}, followingWords);
                    }
                    setSuggestionsReversed(nlp, precedingWords, new String[]{firstWord, trimAtFirstSymbol}, followingWords, latinIME);
                }
            }
            // Independent of the connector block above, so both blocks can run for one insertion.
            if (spaceBefore || spaceAfter) {
                // 10 is a line feed.
                if (10 != separator || connectorAfter) {
                    // Together with the line-feed test this lets only separators other than space
                    // and line feed, or a line feed followed by a connector, reach learning.
                    if (32 != separator) {
                        String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
                        String firstSuggestion = suggestedWords[0];
                        if (!spaceAfter) {
                            after = new String[]{getFirstWordPart(latinIME, textAfter)};
                        } else {
                            // textAfter starts with a space here, so skipping the first token
                            // skips the empty one, e.g. " a b" gives ["a","b",""].
                            after = getFollowingWords(latinIME, textAfter);
                        }
                        // currentWord is empty whenever the first suggestion has text.
                        if (!TextUtils.isEmpty(firstSuggestion)) {
                            currentWord = "";
                        } else {
                            currentWord = CursorTextReader.getWordBeforeCursor(richInputConnection);
                        }
                        // A space before and a letter after undoes, without reversal, the context
                        // from getPrecedingWords with the after array as current word and empty
                        // following words.
                        if (spaceBefore && letterAfter) {
                            setSuggestionsRaw(nlp, getPrecedingWords(richInputConnection), after, new String[]{"", "", ""}, false);
                        } else if (!skipUndo) {
                            setSuggestions(nlp, suggestedWords, new String[]{currentWord}, after);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a LearningManager gets history; entries are added last to first, e.g.
     * ["the","quick","a"] adds "a", "quick", "the".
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

    /**
     * Used for undo with arrays taken from getSuggestedWords, which are reversed before reaching
     * undoLearn.
     */
    private static void setSuggestions(BaseLearner nlp, String[] before, String[] current, String[] follow) {
        setSuggestionsRaw(nlp, before, current, follow, true);
    }

    /**
     * Every undo goes through here; reverse is false only for arrays already ordered oldest-first.
     */
    private static void setSuggestionsRaw(BaseLearner nlp, String[] before, String[] current, String[] follow, boolean reverse) {
        if (reverse) {
            before = reverseArray(before);
        }
        nlp.undoLearn(before, current, follow);
    }

    /**
     * Returns a new array, so the input keeps its order, e.g. ["a","b","c"] gives ["c","b","a"].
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
     * Every learnWords call goes through here; the last argument is the negation of
     * config.learnable.
     */
    private static void setSuggestionsWith(BaseLearner nlp, String[] before, String[] current, String[] follow, InputSettings latinIME, boolean reverse) {
        if (reverse) {
            before = reverseArray(before);
        }
        nlp.learnWords(before, current, follow, !latinIME.config.learnable);
    }

    /**
     * Reads 30 characters before the cursor, drops the last two before trimming, cuts at the last
     * delimiter and returns the last four words right-aligned. Example: "the quick b" becomes "the
     * quick", giving ["","","the","quick"]. A single character is not shortened.
     */
    private static String[] getPrecedingWords(RichInputConnection richInputConnection) {
        CharSequence textBefore = richInputConnection.getTextBeforeCursor(30, 0);
        int i = 0;
        if (!TextUtils.isEmpty(textBefore) && textBefore.length() > 1) {
            textBefore = textBefore.subSequence(0, (textBefore.length() - 1) - 1).toString().trim();
        }
        String[] strArr = {"", "", "", ""};
        if (!TextUtils.isEmpty(textBefore)) {
            int length = textBefore.length() - 1;
            while (true) {
                // The loop never tests index 0, so a delimiter in the first position stays in the
                // text.
                if (length <= 0) {
                    break;
                } else if (isWordDelimiter(textBefore.charAt(length))) {
                    textBefore = textBefore.subSequence(length + 1, textBefore.length());
                    break;
                } else {
                    length--;
                }
            }
        }
        String[] split = textBefore.toString().split(" ");
        if (split.length > 0) {
            while (i < 4 && i < split.length) {
                strArr[3 - i] = split[(split.length - i) - 1];
                i++;
            }
        }
        return strArr;
    }

    /**
     * Always returns three slots from entries 1 to 3, e.g. ["a","b"] gives ["b","",""], while
     * ["a"] or an empty input gives three empty strings.
     */
    public static String[] dropFirstWord(String[] strArr) {
        String[] result = {"", "", ""};
        for (int i = 0; i < strArr.length - 1 && i < 3; i++) {
            result[i] = strArr[i + 1];
        }
        return result;
    }

    /**
     * Maps learningWordsInfo to strings of the same length; null entries and empty words become
     * "". Callers use entry 0 as the word at the cursor and the rest as preceding words.
     */
    @Deprecated
    private static String[] getSuggestedWords(RichInputConnection richInputConnection, InputSettings latinIME, CharSequence textBefore) {
        NgramContext.WordInfo[] suggestedWordArr = richInputConnection.getPreviousWords(1, textBefore).learningWordsInfo;
        String[] strArr = new String[suggestedWordArr.length];
        for (int i = 0; i < suggestedWordArr.length; i++) {
            String word = "";
            strArr[i] = "";
            NgramContext.WordInfo suggestedWord = suggestedWordArr[i];
            if (suggestedWord != null) {
                if (!TextUtils.isEmpty(suggestedWord.word)) {
                    word = suggestedWordArr[i].word.toString();
                }
                strArr[i] = word;
            }
        }
        return strArr;
    }

    /**
     * skipFirst is true, so the fragment touching the cursor is dropped, e.g. "wn fox jumps over."
     * gives ["fox","jumps","over"].
     */
    public static String[] getFollowingWords(InputSettings latinIME, CharSequence text) {
        return splitWords(latinIME, text, true);
    }

    /**
     * Returns the text up to the first space, line break, symbol or separator, e.g. "wn fox" gives
     * "wn", and text starting with a space gives "".
     */
    public static String getFirstWordPart(InputSettings latinIME, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char charAt = text.charAt(i);
            if (' ' == charAt || '\n' == charAt || SymbolUtils.isSymbol(charAt) || latinIME.isSeparator(charAt)) {
                return text.subSequence(0, i).toString();
            }
        }
        return text.toString();
    }

    /**
     * Cuts at the first line break or at a separator other than a space, so a space never ends the
     * scan. Always returns three slots, and skipFirst skips the first token. Consecutive spaces yield
     * empty tokens, e.g. "a  b" gives ["a","","b"].
     */
    private static String[] splitWords(InputSettings latinIME, CharSequence text, boolean skipFirst) {
        String[] strArr = {"", "", ""};
        if (TextUtils.isEmpty(text)) {
            return strArr;
        }
        int i = 0;
        while (i < text.length()) {
            char charAt = text.charAt(i);
            // A space never stops the scan; only a line break or another separator does.
            if ('\n' == charAt || (' ' != charAt && latinIME.isSeparator(charAt))) {
                break;
            }
            i++;
        }
        String[] split = text.subSequence(0, i).toString().split(" ");
        if (skipFirst) {
            // String.split drops trailing empty tokens, so "fox " splits to ["fox"] and adds no
            // empty slot.
            for (int slot = 0; slot < 3 && slot < split.length - 1; slot++) {
                strArr[slot] = split[slot + 1];
            }
        } else {
            for (int slot = 0; slot < 3 && slot < split.length; slot++) {
                strArr[slot] = split[slot];
            }
        }
        return strArr;
    }

    /**
     * Undoes without reversal the four words before the cursor, the fragment at the cursor as
     * current word and the three words after it.
     */
    public static void updateContextAfterEdit(CharSequence textBefore, CharSequence textAfter, RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp) {
        String[] extractPrecedingWords = extractPrecedingWords(textBefore);
        String firstWordPart = getFirstWordPart(latinIME, textAfter);
        String[] splitWords = splitWords(latinIME, textAfter, true);
        if (Logger.enabled) {
            Logger.verboseTag("ImeContextManager", "before:" + Arrays.toString(extractPrecedingWords));
            Logger.verboseTag("ImeContextManager", "text:" + firstWordPart);
            Logger.verboseTag("ImeContextManager", "after:" + Arrays.toString(splitWords));
        }
        setSuggestionsRaw(nlp, extractPrecedingWords, new String[]{firstWordPart}, splitWords, false);
    }

    /**
     * Trims, cuts at the last delimiter and returns the last four words right-aligned. Example:
     * "Hi. the quick brown" cuts to " the quick brown", splits to ["","the","quick","brown"] and
     * returns that array.
     */
    private static String[] extractPrecedingWords(CharSequence textBefore) {
        if (!TextUtils.isEmpty(textBefore)) {
            textBefore = textBefore.toString().trim();
        }
        String[] strArr = {"", "", "", ""};
        if (!TextUtils.isEmpty(textBefore)) {
            int length = textBefore.length();
            int i = length - 1;
            while (true) {
                if (i <= 0) {
                    break;
                } else if (isWordDelimiter(textBefore.charAt(i))) {
                    textBefore = textBefore.subSequence(i + 1, length);
                    break;
                } else {
                    i--;
                }
            }
        }
        String[] split = textBefore.toString().split(" ");
        if (split.length > 0) {
            for (int fromEnd = 0; fromEnd < 4 && fromEnd < split.length; fromEnd++) {
                strArr[3 - fromEnd] = split[(split.length - fromEnd) - 1];
            }
        }
        return strArr;
    }

    /**
     * Same WordInfo conversion as getSuggestedWords, then learnWords with the entries reversed,
     * two empty current slots and the words after the fragment at the cursor.
     */
    public static void setHistoryCandidates(BaseLearner nlp, InputSettings latinIME, NgramContext.WordInfo[] suggestedWordArr, RichInputConnection richInputConnection) {
        String[] strArr = new String[suggestedWordArr.length];
        for (int i = 0; i < suggestedWordArr.length; i++) {
            String word = "";
            strArr[i] = "";
            NgramContext.WordInfo suggestedWord = suggestedWordArr[i];
            if (suggestedWord != null) {
                if (!TextUtils.isEmpty(suggestedWord.word)) {
                    word = suggestedWordArr[i].word.toString();
                }
                strArr[i] = word;
            }
        }
        setSuggestionsWith(nlp, strArr, new String[]{"", ""}, getFollowingWords(latinIME, richInputConnection.getTextAfterCursor(30, 0)), latinIME, true);
    }

    /**
     * Undo counterpart of setHistoryCandidates with three empty current slots; applySuggestions
     * calls this first and setHistoryCandidates second.
     */
    public static void setHistorySuggestions(BaseLearner nlp, InputSettings latinIME, NgramContext.WordInfo[] suggestedWordArr, RichInputConnection richInputConnection) {
        String[] strArr = new String[suggestedWordArr.length];
        for (int i = 0; i < suggestedWordArr.length; i++) {
            String word = "";
            strArr[i] = "";
            NgramContext.WordInfo suggestedWord = suggestedWordArr[i];
            if (suggestedWord != null) {
                if (!TextUtils.isEmpty(suggestedWord.word)) {
                    word = suggestedWordArr[i].word.toString();
                }
                strArr[i] = word;
            }
        }
        setSuggestionsRaw(nlp, strArr, new String[]{"", "", ""}, splitWords(latinIME, richInputConnection.getTextAfterCursor(30, 0), true), true);
    }

    /**
     * Learns the symbol as the current word, with the context read through null arguments to
     * getTrailingSpaceCount and getSuggestedWords rather than through a passed text.
     */
    public static void onSymbolCommitted(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, String symbol, boolean enabled) {
        if (!enabled) {
            return;
        }
        // With a positive getTrailingSpaceCount count all suggestions stay as preceding words; otherwise the first is
        // dropped. The symbol itself is the current word.
        boolean hasTrailingSpaces = richInputConnection.getTrailingSpaceCount(null) > 0;
        String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, null);
        String[] precedingWords = hasTrailingSpaces ? suggestedWords : dropFirstWord(suggestedWords);
        String[] followingWords = getFollowingWords(latinIME, richInputConnection.getTextAfterCursor(30, 0));
        setSuggestionsReversed(nlp, precedingWords, new String[]{symbol}, followingWords, latinIME);
    }

    /**
     * Only undoes: the chosen suggestion is the current word and the learner gets no learnWords
     * call here.
     */
    public static void commitSuggestion(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence textBefore, String suggestion, int position, boolean enabled) {
        if (!enabled) {
            return;
        }
        // The pending position is shared with commitTypedWord and updateWordContext. The first
        // call records position. A second call at the same position clears it and still runs. A call at any
        // other position clears it and returns. So commitSuggestion at 5 and then commitTypedWord at 5
        // both run, while a later call at 7 only resets.
        int pending = pendingPosition;
        if (pending == -1) {
            pendingPosition = position;
        } else if (pending != position) {
            pendingPosition = -1;
            return;
        } else {
            pendingPosition = -1;
        }
        historyPending = true;
        boolean hasTrailingSpaces = richInputConnection.getTrailingSpaceCount(textBefore) > 0;
        String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
        String[] precedingWords = hasTrailingSpaces ? suggestedWords : dropFirstWord(suggestedWords);
        String[] current = {suggestion};
        String[] followingWords = getFollowingWords(latinIME, richInputConnection.getTextAfterCursor(30, 0));
        setSuggestions(nlp, precedingWords, current, followingWords);
    }

    /**
     * Gated by the same pendingPosition as commitSuggestion; only undoes, with the typed word as
     * current.
     */
    public static void commitTypedWord(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, CharSequence textBefore, String typedWord, int position, boolean enabled) {
        if (!enabled) {
            return;
        }
        int pending = pendingPosition;
        if (pending == -1) {
            pendingPosition = position;
        } else if (pending != position) {
            pendingPosition = -1;
            return;
        } else {
            pendingPosition = -1;
        }
        historyPending = true;
        boolean hasTrailingSpaces = richInputConnection.getTrailingSpaceCount(textBefore) > 0;
        String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
        String[] precedingWords = hasTrailingSpaces ? suggestedWords : dropFirstWord(suggestedWords);
        String[] current = {typedWord};
        // skipFirst is true unless the next character is a single space; in that case splitWords skips
        // the first token of the text after the cursor.
        boolean skipFirst = !TextUtils.equals(richInputConnection.getTextAfterCursor(1, 0), " ");
        String textAfter = richInputConnection.getTextAfterCursor(30, 0).toString();
        // Text starting with a line break is not trimmed, so splitWords stops at index 0 and
        // returns three empty slots.
        if (!TextUtils.isEmpty(textAfter) && textAfter.charAt(0) != '\n') {
            textAfter = textAfter.trim();
        }
        setSuggestions(nlp, precedingWords, current, splitWords(latinIME, textAfter, skipFirst));
    }

    /**
     * Splits the word at the cursor into its halves and learns the whole word without reversal.
     * Example: before "Hi. the quick bro" and after "wn fox jumps. x" give before
     * ["","","the","quick"], current ["brown","",""] and follow ["fox","jumps",""].
     */
    public static void updateContextAroundCursor(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, String str, boolean enabled) {
        CharSequence wordStart;
        CharSequence wordEnd;
        if (!enabled) {
            return;
        }
        CharSequence textBeforeCursor = richInputConnection.getTextBeforeCursor(30, 0);
        CharSequence textAfterCursor = richInputConnection.getTextAfterCursor(30, 0);
        String[] before = {"", "", "", ""};
        String[] current = {"", "", ""};
        String[] follow = {"", "", ""};
        if (!TextUtils.isEmpty(textBeforeCursor)) {
            int length = textBeforeCursor.length();
            int i = length - 1;
            while (true) {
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
            int afterLength = textAfterCursor.length();
            int end = 0;
            while (true) {
                if (end >= afterLength) {
                    break;
                } else if (isWordDelimiter(textAfterCursor.charAt(end))) {
                    textAfterCursor = textAfterCursor.subSequence(0, end);
                    break;
                } else {
                    end++;
                }
            }
        }
        if (Logger.enabled) {
            Logger.debugTag("ImeContextManager", "textAfterCursor :" + textAfterCursor);
        }
        // The word touching the cursor is split into its part before and after the cursor.
        if (TextUtils.isEmpty(textBeforeCursor)) {
            wordStart = null;
        } else {
            int beforeLength = textBeforeCursor.length();
            int start = beforeLength;
            while (true) {
                int spaceIndex = start - 1;
                if (spaceIndex <= -1) {
                    wordStart = null;
                    break;
                }
                if (textBeforeCursor.charAt(spaceIndex) == ' ') {
                    // start is the index after the space, so this is the word part after the last
                    // space.
                    wordStart = textBeforeCursor.subSequence(start, beforeLength);
                    break;
                }
                start--;
            }
            wordStart = wordStart == null ? textBeforeCursor : wordStart;
        }
        // Removes wordStart from the end, so only text left of the word at the cursor is split
        // into preceding words.
        CharSequence precedingText = (wordStart == null || TextUtils.isEmpty(textBeforeCursor)) ? textBeforeCursor : textBeforeCursor.subSequence(0, textBeforeCursor.length() - wordStart.length());
        String[] split = precedingText.toString().split(" ");
        if (split.length > 0) {
            for (int fromEnd = 0; fromEnd < 4 && fromEnd < split.length; fromEnd++) {
                before[3 - fromEnd] = split[(split.length - fromEnd) - 1];
            }
        }
        if (TextUtils.isEmpty(textAfterCursor)) {
            wordEnd = null;
        } else {
            wordEnd = null;
            int afterLength = textAfterCursor.length();
            for (int index = 0; index < afterLength; index++) {
                if (textAfterCursor.charAt(index) == ' ') {
                    wordEnd = textAfterCursor.subSequence(0, index);
                    break;
                }
            }
            // With no space after the cursor the whole clause is the word's second half, and
            // nothing is left for the following words.
            wordEnd = wordEnd == null ? textAfterCursor : wordEnd;
        }
        if (!(wordEnd == null || TextUtils.isEmpty(textAfterCursor) || wordEnd.length() > textAfterCursor.length())) {
            textAfterCursor = textAfterCursor.subSequence(wordEnd.length(), textAfterCursor.length());
        }
        // trim removes the space after the word's second half; with no text left the split gives
        // [""] and follow stays empty.
        String[] afterSplit = textAfterCursor.toString().trim().split(" ");
        if (afterSplit.length > 0) {
            for (int slot = 0; slot < 3 && slot < afterSplit.length; slot++) {
                follow[slot] = afterSplit[slot];
            }
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(wordStart)) {
            sb.append(wordStart);
        }
        if (!TextUtils.isEmpty(wordEnd)) {
            sb.append(wordEnd);
        }
        // current[0] stays "" when both halves are empty.
        if (!TextUtils.isEmpty(sb)) {
            current[0] = sb.toString();
        }
        if (Logger.enabled) {
            Logger.debugTag("ImeContextManager", "prev:" + Arrays.toString(before));
            Logger.debugTag("ImeContextManager", "text:" + Arrays.toString(current));
            Logger.debugTag("ImeContextManager", "follow:" + Arrays.toString(follow));
        }
        // No reversal: before is already oldest-first.
        setSuggestionsWith(nlp, before, current, follow, latinIME, false);
    }

    /**
     * Does nothing unless typed. Adds each non-null entry's text to LearningManager history from
     * last to first, skipping entry 0 when skipFirst is set, then prepares learning if entry 0 is
     * a symbol sequence, and on auto-commit runs the undo and the learn from the history methods.
     */
    public static void applySuggestions(BaseLearner nlp, InputSettings latinIME, RichInputConnection richInputConnection, CharSequence word, boolean isOnce, boolean isAutoCommit, boolean typed) {
        if (!typed) {
            return;
        }
        NgramContext suggestions = richInputConnection.getPreviousWords(1, word);
        if (suggestions != null && (nlp instanceof LearningManager)) {
            NgramContext.WordInfo[] suggestedWordArr = suggestions.learningWordsInfo;
            int length = suggestedWordArr.length;
            boolean skipFirst = false;
            int codePointBeforeCursor = richInputConnection.getCodePointBeforeCursor();
            // 45 is '-', 39 is '\''.
            if (StringUtils.isLetterCodePoint(codePointBeforeCursor) || 45 == codePointBeforeCursor || 39 == codePointBeforeCursor) {
                // The cursor directly follows a letter, a hyphen or an apostrophe.
                skipFirst = true;
            }
            // skipFirst is also set when isOnce holds and the result of getWordBeforeCursor equals entry 0's text.
            if (isOnce && !skipFirst) {
                String wordBefore = richInputConnection.getWordBeforeCursor(word, 30);
                NgramContext.WordInfo suggestedWord = suggestedWordArr[0];
                String firstWord = null;
                CharSequence firstText = suggestedWord == null ? null : suggestedWord.word;
                if (firstText != null) {
                    firstWord = firstText.toString();
                }
                if (TextUtils.equals(wordBefore, firstWord)) {
                    skipFirst = true;
                }
            }
            for (int i = length - 1; i >= 0; i--) {
                NgramContext.WordInfo entry = suggestedWordArr[i];
                if (entry != null && (i != 0 || !skipFirst)) {
                    CharSequence text = entry.word;
                    // Null or empty text is passed on unchanged; other text is trimmed with
                    // trimSymbols before it is added.
                    if (!TextUtils.isEmpty(text)) {
                        text = SuggestionUtils.trimSymbols(latinIME, entry.word.toString());
                    }
                    ((LearningManager) nlp).addLearnedText(text);
                }
            }
            NgramContext.WordInfo firstEntry = suggestedWordArr[0];
            if (firstEntry != null && SymbolUtils.isSymbolSequence(firstEntry.word)) {
                ((LearningManager) nlp).prepareLearning();
            }
            if (isAutoCommit) {
                setHistorySuggestions(nlp, latinIME, suggestedWordArr, richInputConnection);
                setHistoryCandidates(nlp, latinIME, suggestedWordArr, richInputConnection);
            }
        }
    }

    /**
     * The following words are three empty slots, since getFollowingWords gets an empty text.
     */
    public static void onWordCommitWithText(RichInputConnection richInputConnection, InputSettings latinIME, BaseLearner nlp, String textBefore, String word, boolean enabled) {
        if (!enabled) {
            return;
        }
        boolean hasTrailingSpaces = richInputConnection.getTrailingSpaceCount(textBefore) > 0;
        String[] suggestedWords = getSuggestedWords(richInputConnection, latinIME, textBefore);
        String[] precedingWords = hasTrailingSpaces ? suggestedWords : dropFirstWord(suggestedWords);
        String[] current = {word};
        String[] followingWords = getFollowingWords(latinIME, "");
        setSuggestionsReversed(nlp, precedingWords, current, followingWords, latinIME);
    }

    // Position given to the last accepted commit call; -1 when none is pending.
    private static int pendingPosition = -1;
    // Set by a commit call, cleared once onWordCommitted has handled the change.
    private static boolean historyPending;
}
