package com.baidu.simeji.egg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facemoji.lite.indian.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.EggEndpoints;
import harness.LocalServer;
import harness.Session;
import harness.Views;
import server.ReplacementServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Panels job 8: an egg from the replacement server is found for its trigger word inside its date
 * window; from the start, the phrase typed in a chat app shows the egg's animation, then its share
 * offer, whose send button shares the egg's image.
 */
@RunWith(RobolectricTestRunner.class)
public class EasterEggTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void triggerWordInsideTheDateWindowFindsTheEgg() throws Exception {
        ReplacementServer server = local.start();
        EggEndpoints.install(server);
        Context app = RuntimeEnvironment.getApplication();
        EggsRequestManager.requestEggsData(app, true);
        assertEquals(1, server.received("/eggs/data").size());

        EggsDataManager eggs = EggsDataManager.getInstance();
        eggs.updateFromServer();
        Views.waitFor(() -> eggs.findEgg("birthday", "happy birthday") != null);
        assertNull(eggs.findEgg("birthday", "a birthday"));
    }

    @Test
    public void triggerPhraseTypedInAChatShowsItsAnimationAndTheShareOffer() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        // A minute after a new install the app fetches the eggs and each egg's share popup.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Views.waitFor(() -> new File(EggFileCache.getFilePath("birthday"), "share_img.png").exists()
                && EggsDataManager.getInstance().findEgg("birthday", "happy birthday") != null);
        s.startInputFrom("com.whatsapp");

        s.type("happy birthday ");
        Views.waitFor(() -> Views.findTagged(s.inputView, "key_eggs_view_tag") != null);
        // The host draws no frames: the egg's balloons are drawn here, frame by frame, until they
        // are gone and the share offer shows.
        View egg = Views.findTagged(s.inputView, "key_eggs_view_tag");
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        Views.waitFor(() -> {
            egg.draw(screen);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_send) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Views.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("share_img.png"));
    }
}
