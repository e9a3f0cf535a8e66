/*
 * Shared helper and grant path for the microphone permission. `pressVoiceKey`, which
 * VoicePermissionDeniedTest also calls, clicks the voice key and builds PermissionActivity from
 * the intent it started. It then checks that the activity asked for RECORD_AUDIO with code 64 and
 * clears the started activities before returning it. The grant test first starts the local server,
 * stores a channel, requests messages, starts the keyboard and waits for the voice engine config.
 * It then writes the spoken input to the speech SDK's input file, grants the permission and
 * presses the voice key again to see the text committed. Last, it hides the keyboard and waits
 * until the voice panel is detached.
 */
package com.baidu.simeji.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.baidu.simeji.common.push.MessageService;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import prefs.UserPreference;
import speech.VoiceSdk;

/**
 * Job 6: the voice key without the microphone permission starts PermissionActivity, which asks;
 * a grant lets the voice input start, a denial is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePermissionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] audio = {Manifest.permission.RECORD_AUDIO};

    /** Presses the voice key and runs the PermissionActivity it starts up to its request. */
    static PermissionActivity pressVoiceKey() {
        Application app = RuntimeEnvironment.getApplication();
        InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_voice).performClick();
        // The click may start the activity later, so poll with `peek`, which leaves the intent
        // queued for the `get` below.
        Views.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        // `setup()` drives the activity through create, start and resume, so its permission
        // request has been made before the shadow is read.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        assertEquals(64, asked.requestCode);
        // Later `getNextStartedActivity` checks by callers then see only starts made after this
        // point.
        Shadows.shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void grantLetsTheVoiceInputStart() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        UserPreference.putString(app, "key_channel", "test");
        assertTrue(MessageService.requestMessages());
        s.startIme();
        VoiceConfigFetcher.fetchEngineConfig();
        Views.waitFor(() -> VoiceLanguageEngineUtil.getCachedConfig() != null);
        // The written text is lower-case; the field is expected to get "Good morning" with its
        // first letter capitalised.
        Files.write(new File(app.getFilesDir(), VoiceSdk.INPUT_FILE).toPath(), "good morning".getBytes());

        PermissionActivity activity = pressVoiceKey();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(64, audio, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertFalse(UserPreference.getBoolean(app, "permission_voice_denied", false));

        s.showOn(s.field);
        InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_voice).performClick();
        // Both conditions are polled together, since the panel can be showing before the text
        // arrives.
        Views.waitFor(() -> VoiceManager.getInstance().isVoiceInputShowing() && "Good morning".contentEquals(s.field.getText()));
        assertTrue(VoiceManager.getInstance().isVoiceInputShowing());
        assertEquals("Good morning", s.field.getText().toString());

        // Job 7: the keyboard hidden, the voice panel goes with it (it lay over the next field's toolbar).
        VoiceSdkInputView panel = org.robolectric.util.ReflectionHelpers.getField(VoiceManager.getInstance(), "voiceController");
        s.hide();
        // A null parent means the panel view was removed from its container.
        Views.waitFor(() -> panel.getParent() == null);
    }
}
