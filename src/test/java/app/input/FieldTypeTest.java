/*
 * Starts the keyboard through the harness Session and shows it on fields of a given input class.
 * It checks both the text typed into the field and the kind of the current keyboard's view state.
 */
package app.input;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import app.keyboard.action.ViewState;

import com.baidu.simeji.inputview.InputViewSwitcher;

import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: the field's type decides the keyboard. (A password field's empty strip is the candidate
 * bar's SuggestionRulesTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class FieldTypeTest {

    @Test
    public void aNumberFieldGetsTheNumberKeyboard() {
        Session s = Session.quiet();
        s.startIme();
        // Hidden first, so the number field opens the keyboard on a fresh show.
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_NUMBER));
        s.type("42");
        assertEquals("42", s.field.getText().toString());
        assertEquals(ViewState.ELEMENT_NUMBER, InputViewSwitcher.getInstance().getCurrentKeyboard().viewState.kind);
    }

    @Test
    public void aPhoneFieldsSymbolKeyReachesThePhoneSymbols() {
        Session s = Session.quiet();
        s.startIme();
        s.showOn(s.newField(InputType.TYPE_CLASS_PHONE));
        // -2 is the symbols key code used throughout these tests; the switch is polled for with
        // Views.waitFor rather than asserted at once.
        s.sendCode(-2);
        Views.waitFor(() -> InputViewSwitcher.getInstance().getCurrentKeyboard().viewState.kind == ViewState.ELEMENT_PHONE_SYMBOLS);
        s.type("N;");
        assertEquals("N;", s.field.getText().toString());
    }
}
