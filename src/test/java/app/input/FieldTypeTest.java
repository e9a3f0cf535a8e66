package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import app.keyboard.action.ViewState;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.baidu.simeji.inputview.suggestions.SuggestedWordView;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Job 5: the field's type decides the keyboard and the suggestions. */
@RunWith(RobolectricTestRunner.class)
public class FieldTypeTest {

    /** The words the suggestion strip shows. */
    private static List<String> shown() {
        List<String> words = new ArrayList<>();
        MainSuggestionView strip = Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), MainSuggestionView.class);
        if (strip != null) {
            for (SuggestedWordView v : strip.getWordViews()) {
                if (v.getVisibility() == View.VISIBLE && v.getSuggestion() != null) {
                    words.add(v.getSuggestion().a);
                }
            }
        }
        return words;
    }

    @Test
    public void aPasswordFieldGetsNoSuggestions() throws Exception {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startServer();
        s.startIme();
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        s.type("goo");
        assertEquals("goo", s.field.getText().toString());
        Bar.rest();
        assertEquals("[]", shown().toString());
        // The next text field has them again.
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        s.type("goo");
        assertTrue(shown().toString(), Bar.settle(() -> shown().contains("good")));
    }

    @Test
    public void aNumberFieldGetsTheNumberKeyboard() {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_NUMBER));
        s.type("42");
        assertEquals("42", s.field.getText().toString());
        assertEquals(ViewState.ELEMENT_NUMBER, InputViewSwitcher.getInstance().getCurrentKeyboard().viewState.kind);
    }
}
