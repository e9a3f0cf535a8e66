/*
 * Drives the home screen under Robolectric to check the rating prompt. With a non-default skin
 * recorded in preferences, activity setup shows the prompt. A click on rate_now then starts a view
 * intent for the store page, and a pause and resume afterwards still leaves exactly one prompt on
 * screen. Each test stores its preferences before the activity is built, because the prompt is
 * already up once setup returns.
 */
package rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.baidu.simeji.skins.SkinIndexActivity;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import prefs.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    @Test
    public void rateNowOnTheHomeScreenOpensTheStorePage() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Stored before the activity is built, so the home screen reads it during setup.
        UserPreference.putBoolean(app, "operation_apply_skin_not_default", true);
        // Builds the exact market intent the click must reproduce, then registers a store activity
        // for it so the package manager can resolve it.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()))
                .setPackage("com.android.vending");
        ResolveInfo play = new ResolveInfo();
        play.activityInfo = new ActivityInfo();
        play.activityInfo.packageName = "com.android.vending";
        play.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, play);
        SkinIndexActivity home = Robolectric.buildActivity(SkinIndexActivity.class,
                new Intent(app, SkinIndexActivity.class)).setup().get();

        // The prompt is taken as the latest dialog, so setup itself must have shown it.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.rate_now).performClick();

        Intent opened = shadowOf(home).getNextStartedActivity();
        // Other activities may be started before the store page, so started intents are skipped
        // until the first ACTION_VIEW. If none comes, opened ends null and the next assertion
        // fails.
        while (opened != null && !Intent.ACTION_VIEW.equals(opened.getAction())) {
            opened = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(store.getData(), opened.getData());
        assertEquals("com.android.vending", opened.getPackage());
        assertFalse(prompt.isShowing());
        // The click also leaves the stored popup count at 3.
        assertEquals(3, UserPreference.getInt(app, "key_show_default_ime_popup_count", 0));
    }

    /** Back on the home screen (after the editor it opened), the prompt still showing is not shown again. */
    @Test
    public void theHomeScreenComingBackShowsOnePrompt() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        UserPreference.putBoolean(app, "operation_apply_skin_not_default", true);
        // The count and the prompt's static state are reset, so nothing earlier in the process
        // hides or doubles the prompt.
        UserPreference.putInt(app, "key_show_default_ime_popup_count", 0);
        RatingPrompt.reset();
        ActivityController<SkinIndexActivity> home = Robolectric.buildActivity(SkinIndexActivity.class,
                new Intent(app, SkinIndexActivity.class)).setup().windowFocusChanged(true);
        // Runs work posted to the main looper, such as a show posted after focus, before the
        // screen is paused.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Pause then resume imitates coming back from the editor. Only one showing dialog that
        // holds rate_now may exist afterwards.
        home.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.rate_now) != null).count());
    }
}
