/*
 * Robolectric tests of the keyboard setup guide, whose next screen depends on two things: whether
 * this app's SimejiIME is enabled in the shadow InputMethodManager, and whether it is the default
 * input method in secure settings. If neither holds at start, the guide stays open. Once both are
 * set and the activity is paused and resumed, it starts the language guide and finishes. If both
 * already hold at start, it goes straight to SkinIndexActivity, passing on the same extra_entry,
 * and finishes.
 */
package com.baidu.simeji.settings.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.simeji.skins.SkinIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import prefs.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class GuidingForUserActivityTest {
    @Test
    public void enablingAndSelectingTheKeyboardMovesOnToTheLanguageGuide() {
        // The user has agreed in the privacy guide, which forwards here.
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        ActivityController<GuidingForUserActivity> controller = Robolectric.buildActivity(GuidingForUserActivity.class,
                new Intent().putExtra("extra_entry", 1)).setup();
        GuidingForUserActivity activity = controller.get();
        // No input method is enabled or set as default yet, so this is the not-yet-enabled state.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The user enables the keyboard in the system settings and picks it.
        String pkg = activity.getPackageName();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The InputMethodInfo names this package and the SimejiIME class, matching the component
        // written as the default below.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(pkg, "com.baidu.simeji.SimejiIME", "keyboard", null)));
        // The default input method is stored as package/class, the same component format the line
        // above describes.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                pkg + "/com.baidu.simeji.SimejiIME");
        // Pausing and then resuming is what makes the guide re-check these settings; without it,
        // the new state would not be seen.
        controller.pause().resume();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideSelectLanguageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDoneGuideTakesTheLaunchersEntryHome() {
        // The keyboard was enabled and picked in an earlier run's guide.
        Context app = RuntimeEnvironment.getApplication();
        // Both settings are in place before the activity is built, so the first setup already
        // finds a finished guide.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), "com.baidu.simeji.SimejiIME", "keyboard", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.baidu.simeji.SimejiIME");
        GuidingForUserActivity activity = Robolectric.buildActivity(GuidingForUserActivity.class,
                new Intent().putExtra("extra_entry", 1)).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkinIndexActivity.class.getName(), next.getComponent().getClassName());
        // The extra_entry of 1 given to the guide is expected to carry over to the home screen's
        // intent.
        assertEquals(1, next.getIntExtra("extra_entry", 0));
        assertTrue(activity.isFinishing());
    }
}
