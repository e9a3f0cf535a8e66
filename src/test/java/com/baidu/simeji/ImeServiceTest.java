/*
 * Runs the input method service through the harness Session: start, typing, hiding, showing on
 * another field, restart, and holding delete. Each test checks the field text or the input view
 * switcher's state, which it reaches by reflection. The class-wide assumption skips every test
 * when the App and IME classes are not in the build. Each test makes its own quiet Session and
 * starts the IME before acting on it.
 */
package com.baidu.simeji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.text.InputType;
import android.widget.EditText;

import com.baidu.simeji.inputview.candidate.Bar;

import harness.Reflect;
import harness.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the service's life on text fields, from the start harness. */
@RunWith(RobolectricTestRunner.class)
public class ImeServiceTest {

    @BeforeClass
    public static void serviceInBuild() {
        // An assumption that fails in @BeforeClass skips all the tests in the class rather than
        // failing them.
        assumeTrue(Reflect.inBuild("com.baidu.simeji.App", "com.baidu.simeji.SimejiIME"));
    }

    private static Object switcher() {
        // The switcher is looked up by reflection through its static getInstance on each call, so
        // no compile-time reference to it is needed.
        return Reflect.callStatic("com.baidu.simeji.inputview.InputViewSwitcher", "getInstance");
    }

    @Test
    public void typesShowsHidesAndShowsOnAnotherFieldWithItsOptions() {
        Session s = Session.quiet();
        s.startIme();
        assertTrue("the input view is laid out", s.inputView.getHeight() > 0);

        s.type("hello world");
        assertEquals("hello world", s.field.getText().toString());

        s.hide();
        assertFalse((Boolean) Reflect.call(switcher(), "isKeyboardShown"));

        // The number field's input type must reach the service's current EditorInfo once the
        // keyboard is shown on that field.
        EditText number = s.newField(InputType.TYPE_CLASS_NUMBER);
        s.showOn(number);
        assertEquals(InputType.TYPE_CLASS_NUMBER, s.ime.get().getCurrentInputEditorInfo().inputType);
        assertTrue((Boolean) Reflect.call(switcher(), "isKeyboardShown"));
    }

    @Test
    public void restartKeepsTheOpenPanelAndTheText() {
        Session s = Session.quiet();
        s.startIme();
        s.type("hi");
        s.sendCode(-33);
        s.restart();
        // After a restart the switcher's current view type must still be 1, and the typed text
        // must remain.
        assertEquals(1, Reflect.call(switcher(), "getCurrentViewType"));
        assertEquals("hi", s.field.getText().toString());
    }

    @Test
    public void holdingDeleteTakesAWordInACoolFontWhole() {
        Session s = Session.quiet();
        s.startIme();
        s.type("ab ");
        // a word in a cool font: letters outside the basic plane, two chars each
        s.ime.get().getCurrentInputConnection().commitText("\ud835\udc21\ud835\udc22", 1);
        s.command("hold -5");
        String text = s.field.getText().toString();
        // No high surrogate left in the text means both two-char letters were deleted whole, with
        // no half pair remaining, while the "ab" before them stays.
        assertFalse(text, text.contains("\ud835"));
        assertTrue(text, text.startsWith("ab"));
    }

    @Test
    public void holdingDeleteTakesTheWordAndNotTheSpaceBeforeIt() {
        Session s = Session.quiet();
        s.startIme();
        s.type("hello world");
        s.command("hold -5");
        // Waits on the condition that "world" is gone before the exact check.
        Bar.settle(() -> !s.field.getText().toString().contains("world"), 10);
        // The space after "hello" stays; only the word is deleted.
        assertEquals("hello ", s.field.getText().toString());
    }
}
