/*
 * Robolectric tests of the skins home screen and the entry screen beside it. Most tests build an
 * activity through create, start and resume with setup(), flush any queued fragment commits, and
 * then check the attached fragments or the intents its shadow recorded as started. The tests share
 * no fields. The last test registers a resolvable settings activity before the home screen starts,
 * then polls the main looper until the settings intent is queued.
 */
package com.baidu.simeji.skins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.baidu.simeji.skins.customskin.CustomSkinActivity;

import app.ime.prompt.SettingsMenuFragment;
import harness.Views;
import prefs.UserPreference;

import com.facemoji.lite.indian.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Skins job 1: the home screen opens with its menu and follows its extra_entry (20: the custom-skin editor); its enable guide (job 34) opens the system settings. */
@RunWith(RobolectricTestRunner.class)
public class SkinIndexActivityTest {

    /**
     * Entry 20 must both attach the settings menu and forward to the editor, passing the entry on
     * as extra_from.
     */
    @Test
    public void opensWithItsMenuAndFollowsTheCustomSkinEntry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinIndexActivity.class)
                .putExtra("extra_entry", 20);
        SkinIndexActivity activity = Robolectric.buildActivity(SkinIndexActivity.class, intent).setup().get();
        // setup() can leave fragment commits queued, and without this flush the tag lookup below
        // could return null.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SettingsMenuFragment.TAG));

        // getNextStartedActivity removes the oldest recorded start, so this is the first activity
        // the home screen launched.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomSkinActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 keeps a missing extra apart from the expected 20.
        assertEquals(20, next.getIntExtra("extra_from", 0));
    }

    /** Opened from the input settings (extra_entry 7), it shows its menu once. */
    @Test
    public void theInputSettingsEntryShowsOneMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinIndexActivity.class)
                .putExtra("extra_entry", 7);
        SkinIndexActivity activity = Robolectric.buildActivity(SkinIndexActivity.class, intent).setup().get();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Counting by type, not by tag, also catches a second menu added under another tag.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsMenuFragment).count());
    }

    /** A custom skin saved from its menu (request 34322, OK) or its entry 20 (34323) opens nothing over the home screen. */
    @Test
    public void aSkinSavedFromTheMenuOpensNothingOverIt() {
        SkinIndexActivity activity = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Every start recorded during launch is drained here, so the final check sees only starts
        // caused by the two results below.
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            // what the start opened
        }
        // The results go straight to the menu fragment, not through the activity, with request
        // codes 34322 and then 34323.
        activity.getSupportFragmentManager().findFragmentByTag(SettingsMenuFragment.TAG)
                .onActivityResult(34322, Activity.RESULT_OK, new Intent());
        activity.getSupportFragmentManager().findFragmentByTag(SettingsMenuFragment.TAG)
                .onActivityResult(34323, Activity.RESULT_OK, new Intent());
        // A null here means neither result queued a new start.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /** The messaging app's reply entry opened with no share source for the home screen closes at once, leaving no blank screen. */
    @Test
    public void theMessagingAppsEntryWithNothingToOpenCloses() {
        // The preference is stored before the entry activity is built, so its launch runs with the
        // flag already set.
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        Intent intent = new Intent(Intent.ACTION_PICK).setClass(RuntimeEnvironment.getApplication(), MessengerEntryActivity.class);
        // setup() runs onCreate through onResume, so a finish() in any of them is seen by
        // isFinishing.
        MessengerEntryActivity entry = Robolectric.buildActivity(MessengerEntryActivity.class, intent).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void theEnableGuideOpensTheSystemsKeyboardSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        // Robolectric's package manager resolves no activity for this action unless one is
        // registered, so one is added before the home screen starts.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), settings);
        SkinIndexActivity activity = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();
        // What the skins list does on a tap while the keyboard is not enabled.
        BlockGuideManager.getInstance().showGuide(activity);
        activity.getSupportFragmentManager().executePendingTransactions();
        BlockGuideFragment guide = (BlockGuideFragment) activity.getSupportFragmentManager().findFragmentByTag(BlockGuideFragment.FRAGMENT_TAG);
        guide.getView().findViewById(R.id.active_btn).performClick();

        // Each poll runs 100 ms of the main looper before peeking, since the start may be posted
        // after the click. Peeking, unlike getting, leaves the recorded intent in place between
        // polls.
        Views.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(app).peekNextStartedActivity();
            // Only the action is compared, so any component that handles it satisfies the wait.
            return next != null && Settings.ACTION_INPUT_METHOD_SETTINGS.equals(next.getAction());
        });
    }
}
