package app.clip;

import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Session s = Session.quiet();
        s.startIme();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "see you at noon"));
        waitFor(() -> ((SimejiIME) s.ime.get()).getController().getClipHelper().getClip() != null);
        SimejiIME ime = (SimejiIME) s.ime.get();
        assertEquals("see you at noon", ime.getController().getClipHelper().getClip().getWord(0));
        waitFor(() -> ClipDatabaseHelper.getInstance(app).getClips().contains("see you at noon"));

        s.sendCode(-34);
        GLView[] clip = new GLView[1];
        waitFor(() -> (clip[0] = Views.findGL(InputViewSwitcher.getInstance().getKeyboardRegion(),
                v -> v instanceof GLTextView && "see you at noon".contentEquals(((GLTextView) v).getText()))) != null);
        ((GLView) clip[0].getParent()).performClick();
        assertEquals("see you at noon", s.field.getText().toString());
    }
}
