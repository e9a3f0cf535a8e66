package harness;

import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialog.DialogManager;
import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.SimejiIME;
import prefs.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The start's touches: a dialog over the keyboard takes a key's touch (one opening
 * mid-command is printed before it does); a key press is
 * heard (its sound printed); the keys of a keyboard closed by its close key can't be pressed.
 * A popup attached to the keyboard lies where the app puts it in the keyboard's window
 * (the translate bar just above its keys) and takes a tap; a touch off the screen reaches nothing.
 * A field's done action hides the keyboard; the field tapped shows it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private Session start() throws Exception {
        Session s = new Session(new PrintStream(printed, true, "UTF-8"));
        s.live = true;
        s.startServer();
        s.startIme();
        return s;
    }

    @Test
    public void dialogOverTheKeyboardTakesTheKeysTouch() throws Exception {
        Session s = start();
        Dialog dialog = new Dialog(s.ime.get());
        dialog.setContentView(new TextView(s.ime.get()));
        DialogManager.adjustDialogWindow(dialog);
        dialog.show();
        Session.idle();
        s.command("type q");
        assertEquals("", s.field.getText().toString());
        dialog.dismiss();
        s.command("type q");
        assertEquals("q", s.field.getText().toString());
    }

    @Test
    public void dialogOpeningMidTypeIsPrintedBeforeItTakesAKey() throws Exception {
        Session s = start();
        s.device().settle();
        Dialog dialog = new Dialog(s.ime.get());
        TextView text = new TextView(s.ime.get());
        text.setText("over");
        dialog.setContentView(text);
        DialogManager.adjustDialogWindow(dialog);
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(dialog::show, 100);
        s.command("type qw");
        assertEquals("q", s.field.getText().toString());
        String out = printed.toString();
        assertTrue(out, out.indexOf("window shown: DecorView: \"over\"") >= 0 && out.indexOf("window shown: DecorView: \"over\"") < out.indexOf("touch: "));
    }

    @Test
    public void keyPressIsHeardAndAClosedKeyboardTypesNothing() throws Exception {
        UserPreference.putBoolean(App.requireInstance(), "key_keyboard_default_theme_music_enable_switch", true);
        UserPreference.putBoolean(App.requireInstance(), "key_keyboard_music_enable_switch", true);
        Session s = start();
        s.command("type a");
        waitFor(() -> printed.toString().contains("sound: key"));
        s.command("key -22");
        s.command("type x");
        assertEquals("a", s.field.getText().toString());
        assertTrue(printed.toString().contains("keyboard: not shown"));
    }

    @Test
    public void translateBarLiesJustAboveTheKeyboardAndAPointOffTheScreenReachesNothing() throws Exception {
        Session s = start();
        s.command("tap control_mushroom");
        s.command("tap sub_candidate_translate");
        s.command("tap Yes");
        waitFor(() -> InputViewSwitcher.getInstance().getEmojiPopup().isShowing());
        View bar = ((PopupWindow) Reflect.declaredField(InputViewSwitcher.getInstance().getEmojiPopup(), "popupWindow")).getContentView().getRootView();
        int[] keys = new int[2];
        InputViewSwitcher.getInstance().getKeyboardFrame().getLocationInWindow(keys);
        assertEquals(Touches.frame(s, Touches.imeWindow(s)).top + keys[1], Touches.frame(s, bar).bottom);
        s.command("tap translate_back");
        assertFalse(InputViewSwitcher.getInstance().getEmojiPopup().isShowing());

        boolean[] clicked = {false};
        TextView off = new TextView(s.ime.get());
        off.setText("off");
        off.setOnClickListener(v -> clicked[0] = true);
        PopupWindow popup = new PopupWindow(off, 100, 100);
        popup.setClippingEnabled(false);
        popup.showAtLocation(Touches.imeWindow(s), Gravity.TOP | Gravity.LEFT, 0, -5000);
        Session.idle();
        s.command("tap off");
        assertTrue(printed.toString().contains("it reaches nothing"));
        assertFalse(clicked[0]);
    }

    /** Enter on a single-line field (its done action) hides the keyboard as the phone does; a tap on the field brings it back. */
    @Test
    @Config(shadows = PhoneInputMethod.class)
    public void enterOnASingleLineFieldHidesTheKeyboardAndATapOnItBringsItBack() throws Exception {
        Session s = start();
        PhoneInputMethod.session = s;
        s.command("type hi");
        s.command("key 10");
        waitFor(() -> !Touches.keyboardVisible(s));
        s.command("tap EditText");
        s.command("type a");
        waitFor(() -> "hia".equals(s.field.getText().toString()));
    }

    /** On a field that takes no text (TYPE_NULL) the keyboard takes touches where its keys are, as on a text field. */
    @Test
    public void onAFieldOfNoTextTheKeyboardTakesTouchesOnItsKeysOnly() throws Exception {
        Session s = start();
        android.graphics.Rect keys = Touches.touchable(s).getBounds();
        s.showOn(s.newField(android.text.InputType.TYPE_NULL));
        assertEquals(keys, Touches.touchable(s).getBounds());
    }
}
