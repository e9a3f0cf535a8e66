/*
 * Updates the composing spans that InputLogic holds after a suggestion is chosen, and picks a
 * usable suggestion, giving null for a null or EMPTY list or an empty first word.
 */
package app.text2;

import android.text.TextUtils;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.InputLogic;

import span.SpanState;

public class SpanHelper {

  public void updateSuggestionSpans(InputLogic keyboardController, SuggestedWords.SuggestedWordInfo chosenSuggestion) {
    SpanState spans = keyboardController.getComposingSpans();
    if(spans == null) return;

    // Span 0 is set to the full length of the suggestion text chosenSuggestion.word.
    spans.setLength(0, chosenSuggestion.word.length());

    // Span 1 changes only when it already has length: its range becomes 0 to its old length minus
    // one, then measure(1) sets its new length.
    if(spans.getLength(1) > 0) {

      spans.setRange(1, 0, spans.getLength(1) - 1);
      spans.setLength(1, spans.measure(1));
    }
  }

  public SuggestedWords.SuggestedWordInfo findNonEmptySuggestion(SuggestedWords suggestedWords) {
    if (suggestedWords == null || suggestedWords == SuggestedWords.EMPTY) {
      return null;
    }
    SuggestedWords.SuggestedWordInfo suggestedWord = suggestedWords.getFirstNonEmptyInfo();
    return (suggestedWord != null && !TextUtils.isEmpty(suggestedWord.word)) ? suggestedWord : null;
  }

}
