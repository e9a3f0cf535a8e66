/*
 * Checks, under Robolectric with a plain Application, how MessengerShareHandler turns a link share
 * into an activity start. With text and link it starts an ACTION_SEND aimed at com.facebook.orca,
 * and with no link it still reports the share handled but starts nothing. Each test reads the
 * started intent back from the application's shadow, which records starts instead of launching
 * them.
 */
package app.share2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Job 11: a shared link goes, after its text, to the messaging app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessengerShareHandlerTest {

    @Test
    public void linkAndTextGoToTheMessagingApp() {
        Application app = RuntimeEnvironment.getApplication();
        ShareParams params = new ShareParams();
        params.setType("type_link");
        params.setText("my new theme");
        params.setLink("https://short.example/app-theme");

        assertTrue(new MessengerShareHandler(app).handle(params));

        Intent sent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.orca", sent.getPackage());
        // The extra is the text, one space, then the link.
        assertEquals("my new theme https://short.example/app-theme", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nothingIsSharedWithoutALink() {
        Application app = RuntimeEnvironment.getApplication();
        ShareParams params = new ShareParams();
        params.setType("type_link");
        params.setText("no link here");

        assertTrue(new MessengerShareHandler(app).handle(params));
        // getNextStartedActivity gives null when nothing was started.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
