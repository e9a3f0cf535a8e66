/*
 * Switches the running keyboard to the Vietnamese subtype and checks that Telex keys compose a
 * word and that a typed space ends it.
 */
package app.locale;

import static org.junit.Assert.assertEquals;

import com.baidu.simeji.SimejiIME;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: Vietnamese, picked on the running keyboard, composes its words with Telex. */
@RunWith(RobolectricTestRunner.class)
public class VietnameseTest {

    @Test
    public void telexComposesTheWordAndASpaceEndsIt() {
        Session s = Session.quiet();
        s.startIme();
        ((SimejiIME) s.ime.get()).applyPreferences(SubtypeManager.getSubtype("vi"));
        s.sendCode(-16);
        // Telex turns the doubled "ee" into ê and the final "j" into the dot-below tone, so these
        // six keys give the four letters of "việt".
        s.type("vieetj");
        assertEquals("việt", s.field.getText().toString());
        s.sendCode(-5);
        s.type("t ");
        assertEquals("việt ", s.field.getText().toString());
    }
}
