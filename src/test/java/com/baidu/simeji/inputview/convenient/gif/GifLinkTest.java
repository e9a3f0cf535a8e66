package com.baidu.simeji.inputview.convenient.gif;

import static harness.Views.findTag;
import static harness.Views.waitFor;
import static org.junit.Assert.assertTrue;

import app.category.TabPagerAdapter;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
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
        s.startInputFrom("com.instagram.android");

        s.sendCode(-24);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        GLView newPage = findTag(panel, ((TabPagerAdapter) panel.getPagerAdapter()).getPage(1));
        waitFor(() -> findTag(newPage, 0) != null);
        findTag(newPage, 0).performClick();

        assertTrue(s.field.getText().toString().matches("http://127\\.0\\.0\\.1:\\d+/gif/\\w+\\.gif"));
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }
}
