package com.baidu.simeji.inputview.convenient.gif;

import static org.junit.Assert.assertTrue;

import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Panels job 3, its rule for apps that take no GIFs (Instagram): a tapped GIF goes into the field
 * as its link, and nothing is shared.
 */
@RunWith(RobolectricTestRunner.class)
public class GifLinkTest {
    @Test
    public void appThatTakesNoGifsGetsTheGifsLinkTyped() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        s.startInputFrom("com.instagram.android");

        GifPanelTest.tapFirstNewGif(s);

        assertTrue(s.field.getText().toString().matches("http://127\\.0\\.0\\.1:\\d+/gif/\\w+\\.gif"));
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    /** After a word typed there, the link comes after a space, as a failed send types it. */
    @Test
    public void gifsLinkComesAfterASpaceToTheWordTyped() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        s.startInputFrom("com.instagram.android");
        s.type("hel");

        GifPanelTest.tapFirstNewGif(s);

        Views.waitFor(() -> s.field.getText().toString().endsWith(".gif"));
        assertTrue(s.field.getText().toString(), s.field.getText().toString().matches("hel http://127\\.0\\.0\\.1:\\d+/gif/\\w+\\.gif"));
    }
}
