package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.content.Context;

import harness.Reflect;
import harness.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Job 4: the in-keyboard prompts of DialogManager, shown one at a time, and the start count. */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    @BeforeClass
    public static void serviceInBuild() {
        assumeTrue(Reflect.inBuild("com.baidu.simeji.App", "com.baidu.simeji.SimejiIME", "app.dialog.DialogManager"));
    }

    @Test
    public void showsOnePromptAtATimeOverTheKeyboard() {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        Context ime = s.ime.get();
        Object manager = Reflect.call(ime, "getStateHelper");

        assertTrue((Boolean) Reflect.call(manager, "showTask", Reflect.newInstance("app.dialog.DefaultImeDialog", ime)));
        assertTrue((Boolean) Reflect.call(manager, "isDialogShowing"));
        // A second prompt replaces the first, so one is tracked and one dismiss clears it.
        assertTrue((Boolean) Reflect.call(manager, "showTask", Reflect.newInstance("app.dialog.IndiaLanguageDialog")));
        Reflect.call(manager, "dismissDialog");
        assertFalse((Boolean) Reflect.call(manager, "isDialogShowing"));
    }

    @Test
    public void eachStartOfInputIsCountedUntilTen() {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        Context ime = s.ime.get();
        Object manager = Reflect.call(ime, "getStateHelper");
        int before = (Integer) Reflect.callStatic("prefs.AppVersionPreference", "getInt", ime, "key_start_input_view", 0);
        // The manager's own debounce lets one start through every 2 s; this is the first.
        Reflect.call(manager, "onStartInput");
        int after = (Integer) Reflect.callStatic("prefs.AppVersionPreference", "getInt", ime, "key_start_input_view", 0);
        assertEquals(Math.min(before + 1, 10), after);
    }
}
