package app.share;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.share2.ShareParams;

/** Job 11: a share handed to the dispatcher with a listener tells the listener how it went. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareDispatcherTest {

    @Test
    public void listenerHearsThatTheShareWentOut() {
        Application app = RuntimeEnvironment.getApplication();
        ShareParams params = new ShareParams();
        params.setType("type_link");
        params.setText("my new theme");
        params.setLink("https://short.example/app-theme");
        String[] result = new String[1];

        ShareDispatcher.shareWithCallback(app, params, "com.facebook.orca", new ShareListener() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFailure(String err) {
                result[0] = err;
            }
        });

        assertEquals("ok", result[0]);
        assertEquals(Intent.ACTION_SEND, Shadows.shadowOf(app).getNextStartedActivity().getAction());
    }
}
