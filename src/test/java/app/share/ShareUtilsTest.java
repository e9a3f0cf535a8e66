/*
 * Shares through the app's share utilities on Robolectric and reads each outcome through one
 * static listener. A PNG written to the activity's files goes to a registered WhatsApp activity as
 * a SEND intent with its text and a readable stream. A missing file is reported as "filenotexist".
 * A link share handed to the dispatcher reports success and starts a SEND activity.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;

import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import app.share2.ShareParams;
import app.util2.ShareUtils;

/**
 * Job 11: a sticker image goes to the chosen messaging app with its text; a missing file is reported;
 * a share handed to the dispatcher with a listener tells the listener how it went.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    /**
     * One slot shared by every test through the static listener; each test clears it before
     * sharing, since static state outlives a test.
     */
    private static final String[] result = new String[1];
    private static final ShareListener LISTENER = new ShareListener() {
        @Override
        public void onSuccess() {
            result[0] = "ok";
        }

        @Override
        public void onFailure(String err) {
            result[0] = err;
        }
    };

    @Test
    public void stickerGoesToTheMessagingAppWithItsText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        // Registers a WhatsApp activity with a default-category SEND filter for any MIME type, so
        // the package manager can resolve a share aimed at that package.
        Shadows.shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND, "*/*");
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chat, sends);
        File sticker = new File(activity.getFilesDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(sticker)) {
            // An 8 by 8 PNG, so the shared path names a real, decodable image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        result[0] = null;
        ShareUtils.shareMedia(activity, "com.whatsapp", sticker.getPath(), "my sticker", false, "sticker", LISTENER);
        // Waits because the listener can be called after shareMedia returns.
        Views.waitFor(() -> result[0] != null);

        assertEquals("ok", result[0]);
        Intent sent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("my sticker", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opening the stream's URI shows the shared path was turned into a URI the content
        // resolver can open.
        assertNotNull(activity.getContentResolver().openInputStream(stream));
    }

    @Test
    public void aMissingFileIsReportedNotShared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        result[0] = null;
        ShareUtils.shareFile(activity, "com.whatsapp", new File(activity.getFilesDir(), "gone.png").getPath(), null, false, LISTENER);
        // Checked with no wait, so the missing file must be reported before shareFile returns.
        assertEquals("filenotexist", result[0]);
    }

    @Test
    @Config(application = Application.class)
    public void dispatchersListenerHearsThatTheShareWentOut() {
        Application app = RuntimeEnvironment.getApplication();
        ShareParams params = new ShareParams();
        params.setType("type_link");
        params.setText("my new theme");
        params.setLink("https://short.example/app-theme");

        result[0] = null;
        ShareDispatcher.shareWithCallback(app, params, "com.facebook.orca", LISTENER);

        // Also asserted with no wait: the dispatcher's listener must have heard success by the
        // time shareWithCallback returns.
        assertEquals("ok", result[0]);
        assertEquals(Intent.ACTION_SEND, Shadows.shadowOf(app).getNextStartedActivity().getAction());
    }
}
