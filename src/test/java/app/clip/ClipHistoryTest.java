package app.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Context;

import app.clipboard.ClipboardHandler;
import com.baidu.simeji.SimejiIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Panels job 6: a copied text, as the keyboard's clip listener hands it on, is offered as the clip
 * suggestion and lands in the clip history.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipHistoryTest {

    @Test
    public void copiedTextIsOfferedAndKeptInTheClipHistory() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SimejiIME ime = Robolectric.buildService(SimejiIME.class).create().get();
        ClipboardHandler clips = new ClipboardHandler();
        clips.onClipChanged(ClipData.newPlainText("text", "see you at noon"), null, ime.getController());
        assertEquals("see you at noon", clips.getClip().getWord(0));

        boolean kept = false;
        for (int i = 0; i < 100 && !kept; i++) {
            Thread.sleep(20);
            kept = ClipDatabaseHelper.getInstance(app).getClips().contains("see you at noon");
        }
        assertTrue(kept);
    }
}
