/*
 * Connects InputLogic to a real EditText through an anonymous InputMethodService that returns the
 * field's InputConnection and EditorInfo. Each test feeds key events, built from code points or
 * negative key codes, and reads the field's text back. The field's editor action listener records
 * the action id, so an editor action can be told apart from a typed newline. setUp builds a fresh
 * field, connection and controller for every test.
 */
package app.input2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.InputLogic;

import composing.KeyEvent2;
import composing.SessionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Key codes from the keyboard become text in the field through the input logic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TypingTest {
    private EditText field;
    private EditorInfo editorInfo;
    private InputConnection connection;
    private InputController controller;
    /**
     * Stays 0 until the editor action listener runs, so 0 means no action was performed.
     */
    private int performedAction;

    @Before
    public void setUp() {
        field = new EditText(RuntimeEnvironment.getApplication());
        field.setOnEditorActionListener((v, actionId, event) -> {
            performedAction = actionId;
            return true;
        });
        editorInfo = new EditorInfo();
        // Input type and IME options are set before onCreateInputConnection, which copies them
        // into editorInfo; if they were set afterwards, editorInfo would lack IME_ACTION_SEND.
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setImeOptions(EditorInfo.IME_ACTION_SEND);
        connection = field.onCreateInputConnection(editorInfo);
        // Only these two getters are overridden, and the service is never created or attached
        // through the framework.
        InputMethodService service = new InputMethodService() {
            @Override
            public InputConnection getCurrentInputConnection() {
                return connection;
            }

            @Override
            public EditorInfo getCurrentInputEditorInfo() {
                return editorInfo;
            }
        };
        controller = new InputLogic(service, null, null);
    }

    /**
     * Positive values go in as the code point with key code 0, and other values go in as code
     * point -1 with the value as the key code. For example, 'H' (72) becomes (72, 0) and -5
     * becomes (-1, -5). Both coordinates are -1.
     */
    private SessionState press(int keyCode) {
        // As InputActionHandler sends them: code points positive, key codes negative.
        int codePoint = keyCode > 0 ? keyCode : -1;
        return controller.suggest(null, KeyEvent2.createKeyPressAt(codePoint, keyCode > 0 ? 0 : keyCode, -1, -1, false), 0, 0);
    }

    @Test
    public void lettersSpaceAndDeleteEditTheField() {
        for (int c : new int[] {'H', 'i', 'x'}) {
            press(c);
        }
        // -5 deletes the 'x', leaving "Hi" before the space.
        press(-5);
        press(' ');
        // Shift is the keyboard's: nothing is typed, and the result goes back to the switcher.
        assertFalse(press(-1).isCommitted());
        assertTrue(press('y').isCommitted());
        assertEquals("Hi y", field.getText().toString());
        // The typed word is only the one after the space.
        assertEquals("y", controller.getSettings().getTypedWord());
    }

    @Test
    public void enterPerformsTheEditorsAction() {
        press('o');
        press('k');
        // The field is single-line with IME_ACTION_SEND, so '\n' performs that action and inserts
        // no newline.
        press('\n');
        assertEquals(EditorInfo.IME_ACTION_SEND, performedAction);
        assertEquals("ok", field.getText().toString());
    }

    @Test
    public void enterInAMultiLineFieldTypesANewLine() {
        // Only editorInfo changes and the EditText itself is not touched, so this is the type the
        // input logic sees.
        editorInfo.inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        press('a');
        press('\n');
        assertEquals("a\n", field.getText().toString());
        assertEquals(0, performedAction);
    }

    @Test
    public void aCursorMovedOffAComposedWordLeavesItAsItStands() {
        // Vietnamese: the subtype's Telex processor composes the letters.
        controller.replaceText("TelexProcessor", null);
        for (int c : new int[] {'v', 'i', 'e', 'e'}) {
            press(c);
        }
        // Under Telex "ee" composes ê, so four keys leave three characters.
        assertEquals("viê", field.getText().toString());
        // The user puts the cursor at the start; the editor reports the move.
        field.setSelection(0);
        controller.tryCommitKey(3, 3, 0, 0, null, true);
        // Typed at position 0, the 'a' stays apart from the composed word instead of joining it.
        press('a');
        assertEquals("aviê", field.getText().toString());
    }

    @Test
    public void aPickedSuggestionReplacesTheComposedWord() {
        controller.replaceText("TelexProcessor", null);
        press('a');
        press(' ');
        for (int c : new int[] {'v', 'i', 'e', 'e', 't', 'j'}) {
            press(c);
        }
        // In Telex, "ee" gives ê and the final 'j' adds the heavy tone, so "viêt" becomes "việt".
        assertEquals("a việt", field.getText().toString());
        // Picking the suggestion replaces the composed "việt" with "Việt" and appends a space.
        controller.buildResult(null, new SuggestedWords.SuggestedWordInfo("Việt", 0, 0, null, -1, -1, 0), 0, 0, false);
        assertEquals("a Việt ", field.getText().toString());
    }
}
