/*
 * Robolectric tests of the settings screen, run with privacy consent already stored. When opened
 * with the input-settings fragment tag, ticking the number_row checkbox must write
 * key_number_row_enabled to user preferences. When opened with no extra, the input-settings
 * fragment must still appear.
 */
package com.baidu.simeji.settings;

import static harness.Views.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.InputSettingsFragment;
import prefs.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void turningOnTheNumberRowIsStoredWhereTheKeyboardReadsIt() {
        // The user has agreed in the privacy guide.
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        // The tag extra selects the fragment to show, and the same tag is then used to find it in
        // the platform FragmentManager.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra(SettingsActivity.EXTRA_FRAGMENT_TAG, InputSettingsFragment.TAG)).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentByTag(InputSettingsFragment.TAG);
        CheckBoxPreference numberRow = (CheckBoxPreference) fragment.findPreference("number_row");
        assertFalse(UserPreference.getBoolean(activity, "key_number_row_enabled", false));

        // Calling setChecked alone, with no click, is expected to reach the stored preference.
        numberRow.setChecked(true);

        assertTrue(UserPreference.getBoolean(activity, "key_number_row_enabled", false));
    }

    /** The system's keyboard settings entry (method.xml) opens the screen with no extra: the input settings show. */
    @Test
    public void openedWithoutAFragmentItShowsTheInputSettings() {
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The fragment may be added after setup returns, so the test polls until it can be found
        // instead of checking only once.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(InputSettingsFragment.TAG) != null);
    }
}
