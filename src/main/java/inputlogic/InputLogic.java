package inputlogic;

import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.EditorState;
import com.baidu.simeji.SimejiIME;

/**
 * The IME's editing logic as the keyboard view uses it: the word being composed, and a long
 * press of delete, which removes the word (with the spaces after it) before the cursor.
 */
public class InputLogic {
    private static final int MAX_WORD = 48;

    private final SimejiIME ime;
    private final DeleteTracker deleteTracker = new DeleteTracker();

    public InputLogic(SimejiIME ime) {
        this.ime = ime;
    }

    public EditorState getEditorState() {
        return ime.getInputLogic();
    }

    public DeleteTracker getDeleteTracker() {
        return deleteTracker;
    }

    public void onLongPressDelete() {
        final InputConnection connection = ime.getCurrentInputConnection();
        if (connection == null) {
            return;
        }
        final EditorState state = getEditorState();
        connection.finishComposingText();
        if (state != null) {
            state.reset();
        }
        final CharSequence before = connection.getTextBeforeCursor(MAX_WORD, 0);
        final int count = wordLengthAtEnd(before);
        if (count > 0) {
            connection.deleteSurroundingText(count, 0);
        }
        deleteTracker.onDeleted(count);
    }

    /** The trailing whitespace plus the word before it; a lone other character counts as one. */
    static int wordLengthAtEnd(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int i = text.length();
        while (i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
            i--;
        }
        final int wordEnd = i;
        while (i > 0 && Character.isLetterOrDigit(Character.codePointBefore(text, i))) {
            i -= Character.charCount(Character.codePointBefore(text, i));
        }
        if (i == wordEnd && i > 0) {
            i -= Character.charCount(Character.codePointBefore(text, i));
        }
        return text.length() - i;
    }
}
