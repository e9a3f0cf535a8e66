package com.baidu.simeji.inputview.convenient.gif;

import static org.junit.Assert.assertTrue;

import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.category.TabPagerAdapter;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

/**
 * Panels job 3, its rule for apps that take no GIFs (Instagram): a tapped GIF goes into the field
 * as its link, and nothing is shared.
 */
@RunWith(RobolectricTestRunner.class)
public class GifLinkTest {
    @Test
    public void appThatTakesNoGifsGetsTheGifsLinkTyped() throws Exception {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startServer();
        s.startIme();
        startInputFrom(s, "com.instagram.android");

        s.sendCode(-24);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        GLView newPage = findTag(panel, ((TabPagerAdapter) panel.getPagerAdapter()).getPage(1));
        waitFor(() -> findTag(newPage, 0) != null);
        findTag(newPage, 0).performClick();

        assertTrue(s.field.getText().toString().matches("http://127\\.0\\.0\\.1:\\d+/gif/\\w+\\.gif"));
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    private static void startInputFrom(Session s, String packageName) throws Exception {
        EditorInfo info = new EditorInfo();
        InputConnection ic = s.field.onCreateInputConnection(info);
        info.packageName = packageName;
        Method start = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        start.setAccessible(true);
        start.invoke(s.ime.get(), ic, info, true);
        s.ime.get().onStartInputView(info, true);
    }

    private static GLView findTag(GLView v, Object tag) {
        if (tag.equals(v.getTag())) {
            return v;
        }
        if (v instanceof GLViewGroup) {
            for (int i = 0; i < ((GLViewGroup) v).getChildCount(); i++) {
                GLView found = findTag(((GLViewGroup) v).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
