package app.text2;

import android.text.TextUtils;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.InputLogic;
import com.android.inputmethod.latin.BaseComposingHelper;
import com.android.inputmethod.latin.FullComposingWord;
import com.android.inputmethod.latin.ComposedWordPart;

import composing.KeyEvent2;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps a stack of ComposedWordPart entries: pushComposingWord adds at the tail and popLastWord takes the
 * newest one from the tail.
 */
public class ComposingHelper extends BaseComposingHelper {

  private Deque<ComposedWordPart> history;

  public ComposingHelper() {
    super();
    history = new ArrayDeque<>();
  }

  public void clearHistory() {
    history.clear();
  }

  /**
   * Returns getConvertedPart() followed by the tail of completeCommitText that starts where previousFullWord last
   * occurs. Returns "" when previousFullWord cannot be found.
   */
  public String composeWithPrefix(
                                  String previousFullWord,
                                  String completeCommitText,
                                  FullComposingWord currentComposingWord,
                                  String chosenSuggestion,
                                  boolean isEdgeCaseCondition) {
    StringBuilder fullComposingWordBuilder = new StringBuilder();
    String result = "";
    if (isEdgeCaseCondition) {
      // Edge case: append the chosen suggestion as it is.
      fullComposingWordBuilder.append(currentComposingWord.getConvertedPart()).append(chosenSuggestion);

      result = fullComposingWordBuilder.toString();

    } else {
      String cleanedFullWord = previousFullWord.replace("'", "");
      String cleanedCommitText = completeCommitText.replace("'", "");
      // The search runs on copies without apostrophes, so an apostrophe typed between syllables
      // does not stop the match.
      int index = cleanedCommitText.lastIndexOf(cleanedFullWord);
      if (index < 0) return "";

      int diff = completeCommitText.length() - cleanedCommitText.length();
      int apostrophesCount = 0;
      // This maps the index in the cleaned text back to the original. Example: "ab'cd" and "cd"
      // give index 2 and diff 1; the scan of "ab'" counts 1 apostrophe, so the tail starts at 3
      // and is "cd".
      for (int i = 0; i < completeCommitText.length() && i - apostrophesCount <= index; i++) {
        if (completeCommitText.charAt(i) == '\'') {
          apostrophesCount++;
        }
      }

      int startPartialChosenSuggestion = index + apostrophesCount;
      fullComposingWordBuilder
          .append(currentComposingWord.getConvertedPart())
          .append(completeCommitText.substring(startPartialChosenSuggestion,
                                               completeCommitText.length()));
      result = fullComposingWordBuilder.toString();
    }
    return result;
  }

  /**
   * Cuts getConvertedPart() from the last occurrence of last.replacementText to its end, puts last.suggestionText and an apostrophe before
   * getUnconvertedLetters(), and then rebuilds the composing text (setComposingText) as getConvertedPart()+getUnconvertedLetters(). Nothing changes when last.replacementText is not found.
   */
  public void removeLastPart(FullComposingWord fullComposingWord, ComposedWordPart last) {
    StringBuilder fullComposingWordBuilder = new StringBuilder(fullComposingWord.getConvertedPart());
    int index = fullComposingWordBuilder.lastIndexOf(last.replacementText);
    if(index != -1) {
      fullComposingWordBuilder.delete(index , fullComposingWord.getConvertedPart().length());
      fullComposingWord.setConvertedPart(fullComposingWordBuilder, true);

      String tmp = fullComposingWord.getUnconvertedLetters();
      fullComposingWord.setRawLetters(last.suggestionText + "'" + tmp);
      fullComposingWord.setComposingText(fullComposingWord.getConvertedPart() + fullComposingWord.getUnconvertedLetters());
    }
  }

  public String computeCommitText(int x,
                                   String completeCommitText, FullComposingWord fullComposingWord, String chosenSuggestion,
                                   boolean isEdgeCaseCondition) {
    String commitText;
    // For any x other than 10, the suggestion is appended to getConvertedPart() directly.
    if (x != 10) {

      commitText = fullComposingWord.getConvertedPart().concat(chosenSuggestion);


    } else {

      if (isEdgeCaseCondition) {
        commitText = fullComposingWord.getConvertedPart() + chosenSuggestion;

      } else {
        String cleanedFullWord = fullComposingWord.getUnconvertedLetters().replace("'", "");
        String cleanedCommitText = completeCommitText.replace("'", "");
        int index = cleanedCommitText.lastIndexOf(cleanedFullWord);

        int diff = completeCommitText.length() - cleanedCommitText.length();
        int apostrophesCount = 0;
        for (int i = 0; i < completeCommitText.length() && i - apostrophesCount <= index; i++) {
          if (completeCommitText.charAt(i) == '\'') {
            apostrophesCount++;
          }
        }

        int startPartialChosenSuggestion = index < 0 ? -1 : index + apostrophesCount;


        StringBuilder sb = new StringBuilder();
        sb.append(fullComposingWord.getConvertedPart());

        // This range check keeps substring from throwing. When it fails, only getConvertedPart() is committed.
        if (startPartialChosenSuggestion >= 0 && startPartialChosenSuggestion <= completeCommitText.length()) {
          sb.append(completeCommitText.substring(startPartialChosenSuggestion, completeCommitText.length()));
        }

        commitText = sb.toString();
      }

    }

    // setLastKeySeparator(false) runs on every path before the commit text is returned.
    fullComposingWord.setLastKeySeparator(false);


    return commitText;
  }

  public void handleKeyEvent(FullComposingWord fullComposingWord, KeyEvent2 keyEvent) {
    fullComposingWord.setComposingText(fullComposingWord.getComposingText() + keyEvent.getOutputText());

    // An apostrophe or one of the tone marks sets setLastKeySeparator(true); any other key clears it.
    if (keyEvent.codePoint == '\'' || isSeparatorKey(keyEvent.codePoint)) {
      fullComposingWord.setLastKeySeparator(true);
    } else {
      fullComposingWord.setLastKeySeparator(false);
    }
  }

  // Tone mark code points U+02C7, U+02D9 and U+02C9..U+02CB
  public boolean isSeparatorKey(int codePoint) {
    return codePoint == 711
        || codePoint == 729
        || codePoint == 713
        || codePoint == 714
        || codePoint == 715;
  }

  public void pushComposingWord(FullComposingWord fullComposingWord, SuggestedWords.SuggestedWordInfo chosenSuggestion) {

    final int prevIndex = fullComposingWord.getConvertedSyllables();
    String fullChosenSuggestion = chosenSuggestion.word;

    String noQuotes = fullChosenSuggestion.replaceAll("'", "");
    int currentIndex = (fullChosenSuggestion.length() - noQuotes.length()) + 1;/* apostrophe count + 1 */
    int alreadyComposedPartLength;

    if (fullComposingWord.getRawLetters().indexOf(fullChosenSuggestion) != 0) {
      /* the composing word does not start with the suggestion */
      alreadyComposedPartLength = chosenSuggestion.word.replaceFirst("'", "").length() + 1;
    } else {
      boolean longerThanSuggestion =
          fullComposingWord.getRawLetters().length() > fullChosenSuggestion.length();
      boolean apostropheFollows = longerThanSuggestion && (fullComposingWord.getRawLetters().charAt(fullChosenSuggestion.length()) == '\'');


      // The number of leading characters of getRawLetters() that removeRawLetters() consumes is the suggestion's length, or
      // that length plus one.
      alreadyComposedPartLength = (longerThanSuggestion && apostropheFollows) ? fullChosenSuggestion.length() + 1 : fullChosenSuggestion.length();
    }
    fullComposingWord.removeRawLetters(0, alreadyComposedPartLength);
    String newSourceComposing = fullComposingWord.getConvertedPart().concat(chosenSuggestion.word);
    fullComposingWord.setConvertedPart(newSourceComposing, true);

    // getConvertedSyllables() is read again here, after removeRawLetters(), while prevIndex still holds the value from before the
    // push.
    fullComposingWord.setConvertedSyllables(fullComposingWord.getConvertedSyllables() + currentIndex);
    fullComposingWord.setHasComposed(true);

    // The entry records the suggestion text, its word field and the index range it covered, so it can
    // be undone later.
    ComposedWordPart lastComposedWord = new ComposedWordPart(fullChosenSuggestion, chosenSuggestion.word, prevIndex, prevIndex + alreadyComposedPartLength);
    history.offerLast(lastComposedWord);

    fullComposingWord.setComposingText(fullComposingWord.getConvertedPart() + fullComposingWord.getUnconvertedLetters());
  }

  public ComposedWordPart popLastWord() {
    return history.pollLast();
  }


  /**
   * Acts only when getFullComposingWord().isComposingWord() is true. The combined length of getConvertedPart()+getComposingText() is passed to deleteComposedText, and getFullComposingWord().reset()
   * then runs whether or not that text was empty.
   */
  public void handleDeleteWord(InputLogic keyboardController) {
    if (keyboardController.getFullComposingWord().isComposingWord()) {
      StringBuilder wordBuilder = new StringBuilder(keyboardController.getFullComposingWord().getConvertedPart());
      wordBuilder.append(keyboardController.getFullComposingWord().getComposingText());


      if (!TextUtils.isEmpty(wordBuilder)) {
        int length = wordBuilder.length();
        keyboardController.deleteComposedText(length);
      }
      keyboardController.getFullComposingWord().reset();
    }
  }
}
