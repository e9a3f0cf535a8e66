/*
 * Opens the settings activity on the About fragment, clicks its follow-us preference and then the
 * Facebook entry of the dialog that click shows, and checks that a chooser is started wrapping a
 * VIEW intent for the Facebook page.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.baidu.simeji.settings.SettingsActivity;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    @Test
    public void followUsFacebookOpensItsPageInAChosenApp() {
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser activity for exactly this VIEW intent, so the shadow package manager
        // resolves the page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(page, browser);
        // The extra names the fragment the activity shows, and setup takes the activity through
        // create, start and resume.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra(SettingsActivity.EXTRA_FRAGMENT_TAG, AboutFragment.TAG)).setup().get();
        PreferenceFragment about = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(AboutFragment.TAG);
        Preference followUs = about.findPreference("pref_key_follow_us");

        followUs.getOnPreferenceClickListener().onPreferenceClick(followUs);
        // Runs the dialog's pending commit now, so the lookup by FollowUsFragment's simple name
        // finds it.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(FollowUsFragment.class.getSimpleName());
        dialog.getView().findViewById(R.id.ll_follow_fb).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the intent it offers in EXTRA_INTENT, and that intent's data must be
        // the same page URI.
        Intent opened = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(page.getData(), opened.getData());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
    }
}
