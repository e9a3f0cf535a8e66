package composing;

import com.android.inputmethod.latin.SuggestionInfo;

import java.util.ArrayList;

/**
 * Composes Roman (Latin) letters as they are typed: every key adds its own text, and deleting
 * takes back one character. Dead keys are combined before this by DeadKeyStage.
 */
public class RomanProcessor extends ComposingProcessor {

    @Override
    public void process(KeyEvent2 event, StringBuilder text, StringBuilder rawText) {
        final CharSequence output = event.getOutputText();
        if (output != null) {
            text.append(output);
            rawText.append(output);
        }
    }

    @Override
    public boolean handle(StringBuilder text, KeyEvent2 event, StringBuilder rawText) {
        return false;
    }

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
        return new String(Character.toChars(codePointBefore));
    }
}
