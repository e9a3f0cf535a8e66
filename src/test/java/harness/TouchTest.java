package harness;

import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import app.dialog.DialogManager;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import prefs.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The start's touches (issue 30): a dialog over the keyboard takes a key's touch (one opening
 * mid-command is printed before it does); a key press is
 * heard (its sound printed); the keys of a keyboard closed by its close key can't be pressed.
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
}
