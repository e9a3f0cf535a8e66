/*
 * Runs the real input method through Session and reads InputViewSwitcher's current view type by
 * reflection. Each toolbar code must open its panel, back must return to the keyboard (type 0),
 * and close must hide the keyboard.
 */
package com.baidu.simeji.inputview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeTrue;

import harness.Reflect;
import harness.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the toolbar key codes open their panels through InputViewSwitcher and return. */
@RunWith(RobolectricTestRunner.class)
public class PanelSwitchTest {

    @BeforeClass
    public static void serviceInBuild() {
        // A failed assumption in @BeforeClass marks every test in the class as skipped, not
        // failed, when App or SimejiIME is missing from the build.
        assumeTrue(Reflect.inBuild("com.baidu.simeji.App", "com.baidu.simeji.SimejiIME"));
    }

    /**
     * getCurrentViewType is called by name, and the boxed Integer it returns is unboxed here.
     */
    private static int viewType() {
        Object switcher = Reflect.callStatic("com.baidu.simeji.inputview.InputViewSwitcher", "getInstance");
        return (Integer) Reflect.call(switcher, "getCurrentViewType");
    }

    @Test
    public void toolbarCodesOpenTheirPanelsAndBackReturnsToTheKeyboard() {
        Session s = Session.quiet();
        s.startIme();
        // code -> view type: emoji, emoticons, GIF, clipboard, search
        int[][] panels = {{-33, 1}, {-21, 7}, {-24, 8}, {-34, 16}, {-45, 19}};
        // Each pair is a key code and its expected view type; after each panel, -16 must bring the
        // view type back to 0 before the next code is sent.
        for (int[] panel : panels) {
            s.sendCode(panel[0]);
            assertEquals("code " + panel[0], panel[1], viewType());
            s.sendCode(-16);
            assertEquals(0, viewType());
        }
    }

    @Test
    public void closeHidesTheKeyboardAndLeavesTheKeyboardViewForNextTime() {
        Session s = Session.quiet();
        s.startIme();
        s.sendCode(-33);
        // The emoji panel (-33) is opened first, so the close code (-22) must also reset the view
        // type to the keyboard while it hides the input view.
        s.sendCode(-22);
        assertFalse(s.ime.get().isInputViewShown());
        assertEquals(0, viewType());
    }
}
