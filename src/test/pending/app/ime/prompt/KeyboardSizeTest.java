package app.ime.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import harness.Reflect;
import harness.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Job 3: the keyboard height and the font size change the stored values and the laid-out view. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSizeTest {
    private static final String SIZES = "com.baidu.simeji.inputview.KeyboardSizeManager";

    @BeforeClass
    public static void serviceInBuild() {
        assumeTrue(Reflect.inBuild("com.baidu.simeji.App", "com.baidu.simeji.SimejiIME"));
    }

    @Test
    public void adjustedHeightIsStoredAndLaidOut() {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        Context ime = s.ime.get();
        View frame = s.inputView.findViewById(ime.getResources().getIdentifier("kbd_normal", "id", ime.getPackageName()));
        int before = frame.getHeight();
        int taller = (Integer) Reflect.callStatic(SIZES, "getScaledMaxInputHeight", ime);

        Reflect.callStatic(SIZES, "adjustInputHeight", ime, taller);
        Reflect.call(ime, "onKeyboardSizeChanged");
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(taller, Reflect.callStatic(SIZES, "getSizedInputHeight", ime));
        assertTrue(frame.getHeight() > before);
        assertEquals(Reflect.callStatic(SIZES, "getTotalKeyboardHeight", ime), frame.getHeight());
    }

    @Test
    public void fontSizeDialogStoresTheChosenScale() {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        Context ime = s.ime.get();
        Object dialog = Reflect.newInstance("app.fontsize.FontSizeDialog", ime);
        Reflect.call(dialog, "show");
        PopupWindow popup = (PopupWindow) Reflect.staticField("app.fontsize.FontSizeDialog", "fontSizePopup");
        SeekBar bar = popup.getContentView().findViewById(
                ime.getResources().getIdentifier("font_size_seek_bar", "id", ime.getPackageName()));
        float before = (Float) Reflect.callStatic("prefs.UserPreference", "getFloat", ime, "key_keyboard_font_size", -1f);

        bar.setProgress(bar.getMax());
        popup.getContentView().findViewById(
                ime.getResources().getIdentifier("txt_apply", "id", ime.getPackageName())).performClick();

        float after = (Float) Reflect.callStatic("prefs.UserPreference", "getFloat", ime, "key_keyboard_font_size", -1f);
        assertNotEquals(before, after, 0.001f);
    }
}
