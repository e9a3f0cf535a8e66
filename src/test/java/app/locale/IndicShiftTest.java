/*
 * Switches the running keyboard to Tamil on a field that asks for sentence capitals, then types
 * "தமிழ்" in three parts with a shift key press before each of the last two parts. The final text
 * must match exactly, so nothing is capitalised or altered.
 */
package app.locale;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.baidu.simeji.SimejiIME;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: Tamil has no capitals, and its shift page's vowel sign takes one shift. */
@RunWith(RobolectricTestRunner.class)
public class IndicShiftTest {

    @Test
    public void theShiftPageTypesItsSignsAndASentenceStartsUnshifted() {
        Session s = Session.quiet();
        s.startIme();
        ((SimejiIME) s.ime.get()).applyPreferences(SubtypeManager.getSubtype("ta"));
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES));
        s.type("தம");
        // -1 is the shift key code; the letters typed after it must come from the shift page.
        s.sendCode(-1);
        s.type("ிழ");
        s.sendCode(-1);
        s.type("்");
        assertEquals("தமிழ்", s.field.getText().toString());
    }
}
