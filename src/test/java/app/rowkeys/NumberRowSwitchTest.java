package app.rowkeys;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.baidu.simeji.inputview.InputViewSwitcher;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.UserPreference;

/** Job 4 from the start: the number row switch reaches the keyboard shown next. */
@RunWith(RobolectricTestRunner.class)
public class NumberRowSwitchTest {

    @Test
    public void theSwitchPutsTheNumberRowOnTheKeyboardShownNext() {
        Session s = Session.quiet();
        s.startIme();
        assertEquals('q', InputViewSwitcher.getInstance().getCurrentKeyboard().getKeys().get(0).getCode());
        // As the tools panel's number key does.
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_number_row_enabled", true);
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        assertEquals('1', InputViewSwitcher.getInstance().getCurrentKeyboard().getKeys().get(0).getCode());
        s.type("1q");
        assertEquals("1q", s.field.getText().toString());
    }
}
