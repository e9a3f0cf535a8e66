/*
 * Runs the voice key with the microphone refused. `VoicePermissionTest.pressVoiceKey` starts
 * PermissionActivity and returns it after its request. A denial result is then fed to it, and the
 * test checks that the activity finishes, the `permission_voice_denied` flag is stored and the tip
 * toast shows. The voice key is then pressed again on a shown keyboard while the permission is
 * still denied. This second press runs against the denial and flag left by the first part, must
 * start no activity and must show a dialog whose settings button opens the app-details settings
 * screen.
 */
package com.baidu.simeji.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;


import prefs.UserPreference;

/**
 * Job 6: PermissionActivity records a denial of the microphone; after a permanent one the voice key
 * offers the system settings over the keyboard instead of asking again.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePermissionDeniedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One permission, so it lines up index by index with the single-element result arrays passed
     * to `onRequestPermissionsResult`.
     */
    private final String[] audio = {Manifest.permission.RECORD_AUDIO};

    @Test
    public void denialIsRecordedAndAPermanentOneOffersTheSettings() {
        Session s = Session.quiet();
        s.startIme();

        PermissionActivity activity = VoicePermissionTest.pressVoiceKey();
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // 64 is the request code `pressVoiceKey` asserted the activity asked with.
        activity.onRequestPermissionsResult(64, audio, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertTrue(UserPreference.getBoolean(app, "permission_voice_denied", false));
        assertEquals(app.getString(R.string.voice_permission_tip), ShadowToast.getTextOfLatestToast());

        // "Don't ask again": no rationale any more, so the keyboard shows its settings dialog.
        s.showOn(s.field);
        InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_voice).performClick();
        Views.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // `pressVoiceKey` cleared the started activities, so a null here means the second press
        // started none.
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.go_to_setting).performClick();
        // Only the settings button starts an activity, and the check reads the action it started.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Shadows.shadowOf(app).getNextStartedActivity().getAction());
    }
}
