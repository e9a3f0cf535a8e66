package app.predict;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.AppVersionPreference;
import harness.LocalServer;
import harness.Views;
import server.StickerEndpoints;

/**
 * Panels job 7: with the replacement server's prediction config, a trigger word offers a sticker
 * in a switched-on app until the day's shows reach the config's limit.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPredictionRuleTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void triggerWordOffersAStickerUpToTheDailyLimit() throws Exception {
        StickerEndpoints.install(local.start());
        Context app = RuntimeEnvironment.getApplication();
        PredictStickerManager.requestConfig();
        Views.waitFor(() -> AppVersionPreference.getLong(app, "register_request", 0) != 0);
        PredictStickerManager manager = new PredictStickerManager(null, null, null, null);
        assertTrue(manager.shouldShowPredict("party", "com.whatsapp"));
        assertFalse(manager.shouldShowPredict("party", "com.example.chat"));
        assertFalse(manager.shouldShowPredict("hello", "com.whatsapp"));

        // The popup counts each show; at valid_num (20) shows today no more are offered.
        AppVersionPreference.putInt(app, "predict_daily_show_count", 20);
        assertFalse(manager.shouldShowPredict("party", "com.whatsapp"));
    }
}
