/*
 * Helpers that feed the words before the cursor into a LearningManager and trim separator
 * characters from those words. fillSuggestions reads previous words from the RichInputConnection,
 * passes each retained candidate through trimSymbols before addLearnedText, and on auto-commit
 * hands the same candidates to ImeContextManager. trimAtFirstSymbol and trimSymbols treat a
 * character as a cut point only when InputSettings.isSeparator accepts it and it is not a digit,
 * hyphen or apostrophe.
 */
package app.input2;

import android.text.TextUtils;

import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.utils.StringUtils;

import learning.BaseLearner;
import learning.LearningManager;
import settings.InputSettings;
import symbol.SymbolUtils;

public class SuggestionUtils {
    public static void fillSuggestions(BaseLearner learner, InputSettings settings, RichInputConnection wordComposer, CharSequence word, boolean isOnce, boolean isAutoCommit, boolean typed){
        // Does nothing unless typed is true, previous words are found and the learner is a
        // LearningManager.
        if (typed) {
            NgramContext inputStyle = wordComposer.getPreviousWords(1, word);
            if (inputStyle != null && (learner instanceof LearningManager)) {
                NgramContext.WordInfo [] candidates = inputStyle.learningWordsInfo;
                int length = candidates.length;
                int lastCode = wordComposer.getCodePointBeforeCursor();
                boolean first = false;
                // first means candidate 0 is left out of learning. It is set when the last code
                // passes isLetterCodePoint or is a hyphen or apostrophe.
                if (StringUtils.isLetterCodePoint(lastCode) || '-' == lastCode || '\'' == lastCode) {
                    first = true;
                }
                // Once mode also skips candidate 0 when its text equals wordComposer.getWordBeforeCursor(word, 30).
                if (isOnce && !first) {
                    String words = wordComposer.getWordBeforeCursor(word, 30);
                    String candidateText = null;
                    // Requires at least one candidate; both this line and firstCandidate read index 0.
                    NgramContext.WordInfo candidate = candidates[0];
                    if (candidate != null) {
                        CharSequence candidateWord = candidate.word;
                        if (candidateWord != null) {
                            candidateText = candidateWord.toString();
                        }
                    }
                    if (TextUtils.equals(words, candidateText)) {
                        first = true;
                    }
                }
                // Walks candidates from last to first, so addLearnedText receives the highest
                // index first and index 0 last; null entries are skipped, and empty words are
                // passed on untrimmed.
                for (int i = length - 1; i >= 0; i--) {
                    NgramContext.WordInfo entry = candidates[i];
                    if (entry != null) {
                        if(i != 0 || !first) {
                            CharSequence learnedText;
                            if (TextUtils.isEmpty(entry.word)) {
                                learnedText = entry.word;
                            }
                            else {
                                learnedText = trimSymbols(settings, entry.word.toString());
                            }
                           ((LearningManager) learner).addLearnedText(learnedText);
                        }
                    }
                }
                // Whether or not candidate 0 was learned above, a symbol in that slot triggers
                // prepareLearning.
                NgramContext.WordInfo firstCandidate = candidates[0];
                if (firstCandidate != null && SymbolUtils.isSymbol(firstCandidate.word)) {
                    ((LearningManager) learner).prepareLearning();
                }
                if (isAutoCommit) {
                    ImeContextManager.setHistorySuggestions(learner, settings, candidates, wordComposer);
                    ImeContextManager.setHistoryCandidates(learner, settings, candidates, wordComposer);
                }
            }
        }
    }

   /**
    * Keeps the text up to the first cut-point character. With ',' as a separator, "ab,cd" gives
    * "ab", while "a-b" and "12" come back whole; null or empty gives "".
    */
   public static String trimAtFirstSymbol(final InputSettings settings, String text){
        String word = text;
        if (!TextUtils.isEmpty(text)) {
            int len = text.length();
            int i = 0;
            while (i < len) {
                char ch = text.charAt(i);
                if (!Character.isDigit(ch) && settings.isSeparator(ch)) {
                    if ('-' != ch && '\'' != ch) {
                        word = text.subSequence(0, i).toString();
                        break;
                    }
                }
                i++;
            }
        }
        else{
            word = "";
        }
        return word;
   }

   /**
    * Drops one leading hyphen or apostrophe, then keeps only what follows the last cut-point
    * character. With '.' as a separator, "a.b" is scanned from the end: 'b' passes, the '.' at
    * index 1 cuts, and the result is "b"; "-foo" gives "foo"; null or empty gives "".
    */
   public static String trimSymbols(final InputSettings settings, String text){
        String word = text;
        if(!TextUtils.isEmpty(word)){
            int len = word.length();
            if(word.length() > 0){
                char ch = word.charAt(0);
                if('-' == ch || '\'' == ch){
                    word = word.subSequence(1, len).toString();
                    len = word.length();
                }
            }
            // i counts from the end, so len - i - 1 is the index being checked and len - i is the
            // first index kept.
            for(int i=0;i<len;i++){
                char ch = word.charAt(len -i -1);
                if(!Character.isDigit(ch) && settings.isSeparator(ch)
                        && '-' != ch && '\'' != ch){
                    word = word.subSequence(len -i, len).toString();
                    break;
                }
            }
        } else {
            word = "";
        }
        return word;
   }
}
