package app.ime.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomSettingsEntryView;
import com.facemoji.lite.indian.R;

import harness.Reflect;
import harness.Session;
import harness.Views;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the keyboard height and the font size change the stored values and the laid-out view. */
@RunWith(RobolectricTestRunner.class)
// The drag first: after the font popup's session the next one's GL views are not laid out in this JVM.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeyboardSizeTest {
    private static final String SIZES = "com.baidu.simeji.inputview.KeyboardSizeManager";

    @BeforeClass
    public static void serviceInBuild() {
        assumeTrue(Reflect.inBuild("com.baidu.simeji.App", "com.baidu.simeji.SimejiIME"));
    }

    private static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    private static void touch(Object glView, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
        Reflect.call(glView, "dispatchTouchEvent", e);
        e.recycle();
    }

    /** The stored input height is the whole keyboard's (keys and bottom padding), as laid out. */
    @Test
    public void draggingTheSizeAdjusterUpStoresAndLaysOutATallerKeyboard() {
        Session s = Session.quiet();
        s.startIme();
        Context ime = s.ime.get();
        View frame = InputViewSwitcher.getInstance().getKeyboardFrame();
        int before = frame.getHeight();
        Object switcher = Reflect.callStatic("com.baidu.simeji.inputview.InputViewSwitcher", "getInstance");

        // From the tools grid's Size, which shows the adjuster over the keys (the grid closes).
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_mushroom));
        Views.waitFor(() -> Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class) != null);
        Bar.tap(Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class)
                .findViewById(R.id.sub_candidate_size));
        Object overlay = Reflect.call(switcher, "getGLPreviewPlacer");
        Object handle = Reflect.call(overlay, "findViewById", id(ime, "iv_adjust"));
        // the handle lies on the keyboard's window, where a finger reaches it
        int[] at = new int[2];
        Views.waitFor(() -> {
            ((GLView) handle).getLocationInWindow(at);
            return at[1] >= 0;
        });
        touch(handle, MotionEvent.ACTION_DOWN, 200);
        touch(handle, MotionEvent.ACTION_UP, 150);
        // Done as a finger touches it
        Bar.tap(InputViewSwitcher.getInstance().getGLPreviewPlacer().findViewById(R.id.iv_finish));
        Views.waitFor(() -> InputViewSwitcher.getInstance().getGLPreviewPlacer().findViewById(R.id.iv_finish) == null);
        Views.waitFor(() -> frame.getHeight() > before);

        int stored = (Integer) Reflect.callStatic("prefs.UserPreference", "getInt", ime, "key_keyboard_input_height_portrait", 0);
        assertEquals(stored, Reflect.callStatic(SIZES, "getCachedKeyboardHeight", ime));
        assertTrue(frame.getHeight() > before);
        assertEquals(Reflect.callStatic(SIZES, "getTotalKeyboardHeight", ime), frame.getHeight());

        // Hidden with the adjuster up, the next field's keys have none over them.
        s.command("tap control_mushroom");
        s.command("tap Size");
        Views.waitFor(() -> InputViewSwitcher.getInstance().getGLPreviewPlacer().findViewById(R.id.iv_finish) != null);
        s.command("hide");
        s.command("newfield text");
        Views.waitFor(() -> InputViewSwitcher.getInstance().getGLPreviewPlacer().findViewById(R.id.iv_finish) == null);
    }

    @Test
    public void fontSizeDialogStoresTheChosenScale() {
        Session s = Session.quiet();
        s.startIme();
        Context ime = s.ime.get();
        Object dialog = Reflect.newInstance("app.fontsize.FontSizeDialog", ime);
        Reflect.call(dialog, "show");
        PopupWindow popup = (PopupWindow) Reflect.staticField("app.fontsize.FontSizeDialog", "fontSizePopup");
        assertTrue("shown over the keyboard", popup.isShowing());
        SeekBar bar = popup.getContentView().findViewById(id(ime, "font_size_seek_bar"));
        float before = (Float) Reflect.callStatic("prefs.UserPreference", "getFloat", ime, "key_keyboard_font_size", -1f);
        // the slider and Apply are laid out where a finger reaches them
        Views.waitFor(() -> bar.getHeight() > 0 && popup.getContentView().findViewById(id(ime, "txt_apply")).getHeight() > 0);

        bar.setProgress(bar.getMax());
        popup.getContentView().findViewById(id(ime, "txt_apply")).performClick();

        float after = (Float) Reflect.callStatic("prefs.UserPreference", "getFloat", ime, "key_keyboard_font_size", -1f);
        assertNotEquals(before, after, 0.001f);
        // the keys are drawn at the chosen size
        Object keys = Reflect.call(Reflect.callStatic("com.baidu.simeji.inputview.InputViewSwitcher", "getInstance"), "getMainKeyboardView");
        Object keyboard = Reflect.call(keys, "getKeyboard");
        float plain = (Integer) Reflect.field(keyboard, "mostCommonKeyHeight") * 0.4f;
        Views.waitFor(() -> Math.abs((Float) Reflect.field(Reflect.call(keys, "getMoreKeysPanelStyle", (Object) null), "labelSize") - plain * after) < 0.5f);
    }

    /** Apply with the slider untouched leaves the stored scale as it was. */
    @Test
    public void fontSizeDialogUntouchedApplyKeepsTheStoredScale() {
        Session s = Session.quiet();
        s.startIme();
        Context ime = s.ime.get();
        Reflect.callStatic("prefs.UserPreference", "putFloat", ime, "key_keyboard_font_size", 1.1f);
        Object dialog = Reflect.newInstance("app.fontsize.FontSizeDialog", ime);
        Reflect.call(dialog, "show");
        PopupWindow popup = (PopupWindow) Reflect.staticField("app.fontsize.FontSizeDialog", "fontSizePopup");
        popup.getContentView().findViewById(id(ime, "txt_apply")).performClick();
        assertEquals(1.1f, (Float) Reflect.callStatic("prefs.UserPreference", "getFloat", ime, "key_keyboard_font_size", -1f), 0.0001f);
    }
}
