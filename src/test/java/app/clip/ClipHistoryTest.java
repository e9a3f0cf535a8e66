package app.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Panels job 6, from the start: a text copied while the keyboard is up is offered as the clip
 * suggestion and lands in the clip history; the clipboard key (-34) opens the clipboard panel,
 * where the clip tapped is pasted into the field.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipHistoryTest {

    @Test
    public void copiedTextIsOfferedKeptAndPastedFromThePanel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "see you at noon"));
        idle();
        SimejiIME ime = (SimejiIME) s.ime.get();
        assertEquals("see you at noon", ime.getController().getClipHelper().getClip().getWord(0));
        waitFor(() -> ClipDatabaseHelper.getInstance(app).getClips().contains("see you at noon"));

        s.sendCode(-34);
        GLView[] clip = new GLView[1];
        waitFor(() -> (clip[0] = findText(InputViewSwitcher.getInstance().getKeyboardRegion(), "see you at noon")) != null);
        ((GLView) clip[0].getParent()).performClick();
        assertEquals("see you at noon", s.field.getText().toString());
    }

    private static GLView findText(GLView v, String text) {
        if (v instanceof GLTextView && text.contentEquals(((GLTextView) v).getText())) {
            return v;
        }
        if (v instanceof GLViewGroup) {
            for (int i = 0; i < ((GLViewGroup) v).getChildCount(); i++) {
                GLView found = findText(((GLViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
