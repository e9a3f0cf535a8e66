/*
 * Robolectric test of the first-run privacy screen. With no consent stored, it checks that the
 * title and content have a size, then clicks the agree button. It then checks that consent and the
 * session log switch are stored, that the privacy guide is no longer needed, that
 * GuidingForUserActivity is started next and that the screen finishes.
 */
package com.baidu.simeji.settings.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.baidu.simeji.components.BaseActivity;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import prefs.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class AgreeGuideActivityTest {
    @Test
    public void agreeStoresConsentAndGoesToTheGuide() {
        // A first run: the user has not agreed yet.
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", false);
        AgreeGuideActivity activity = Robolectric.buildActivity(AgreeGuideActivity.class).setup().get();
        // Running the queued main-looper work lets the views be measured before their width and
        // height are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.agree_guide_title).getWidth() > 0);
        assertTrue(activity.findViewById(R.id.agree_guide_content).getHeight() > 0);

        activity.findViewById(R.id.agree_guide_btn).performClick();

        assertTrue(UserPreference.getBoolean(activity, "key_use_had_agree_privacy", false));
        // session_log_switch is read from the default shared preferences, unlike the consent key,
        // which is read through UserPreference.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("session_log_switch", false));
        assertFalse(BaseActivity.needShowPrivacyGuide());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuidingForUserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
