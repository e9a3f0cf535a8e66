package com.baidu.simeji.inputview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Application;

import harness.Reflect;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The switcher's view-type rules, without an input view: key codes pick the view, back and close
 * return to the keyboard, other codes leave it, and a panel doesn't count as shown while the
 * input view is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewTypeRulesTest {

    @BeforeClass
    public static void inBuild() {
        assumeTrue(Reflect.inBuild("com.baidu.simeji.inputview.InputViewSwitcher"));
    }

    private static Object switcher() {
        return Reflect.callStatic("com.baidu.simeji.inputview.InputViewSwitcher", "getInstance");
    }

    @Test
    public void codesPickTheViewAndOthersLeaveIt() {
        Object s = switcher();
        // The switcher is one for the whole run: an earlier test's input view is put away first.
        Reflect.call(s, "onFinishInputView");
        Reflect.call(s, "onCodeTyped", -24);
        assertEquals(8, Reflect.call(s, "getCurrentViewType"));
        assertTrue((Boolean) Reflect.call(s, "isPanelShown"));
        Reflect.call(s, "onCodeTyped", 97);
        assertEquals(8, Reflect.call(s, "getCurrentViewType"));
        // Not shown while there is no input view.
        assertFalse((Boolean) Reflect.call(s, "isShowing", 8));
        Reflect.call(s, "onCodeTyped", -22);
        assertEquals(0, Reflect.call(s, "getCurrentViewType"));
    }

    @Test
    public void openPanelReopensTheLastPanel() {
        Object s = switcher();
        Reflect.call(s, "onCodeTyped", -34);
        Reflect.call(s, "onCodeTyped", -16);
        Reflect.call(s, "openPanel");
        assertEquals(16, Reflect.call(s, "getCurrentViewType"));
        Reflect.call(s, "closePanel");
        assertEquals(0, Reflect.call(s, "getCurrentViewType"));
    }
}
