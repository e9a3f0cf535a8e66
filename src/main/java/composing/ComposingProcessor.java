/*
 * Lists what a Composer needs to edit its text. handle may rewrite text for a key and reports
 * whether it did, and process receives compose events. transformPrevious gives the new rawText
 * after a delete, and the getters supply suggestions and candidates.
 */
package composing;

import com.android.inputmethod.latin.SuggestionInfo;

import java.util.ArrayList;

public abstract class ComposingProcessor {

    /**
     * Used for an empty descriptor: handle returns false, so each key's output is appended
     * unchanged, and every getter returns null.
     */
    public static final ComposingProcessor NONE = new ComposingProcessor() {
        @Override
        public void process(KeyEvent2 event, StringBuilder text, StringBuilder rawText) {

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
            return null;
        }
    };

    public abstract void process(KeyEvent2 event, StringBuilder text, StringBuilder rawText);

    public abstract boolean handle(StringBuilder text, KeyEvent2 event, StringBuilder rawText);

    public abstract void reset();

    public abstract SuggestionInfo getSuggestions();

    public abstract ArrayList getCandidates();

    public abstract String transformPrevious(int codePointBefore, char charCode);

}
