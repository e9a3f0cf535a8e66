/*
 * Opens the sound and vibration panel through the toolbar and the tools grid and checks its effect
 * on the vibrator shadow and the audio mode. openThePanel is the shared path, and it waits at each
 * step until the next view shows. The first test compares key-press vibration before and after the
 * panel's switch. The third sets its state through Session.command strings, including a drag on
 * the strength bar, and reads the stored strength back from the default shared preferences.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVibrator;

import prefs.UserPreference;

/** The sound and vibration panel's vibration switch reaches the key presses. */
@RunWith(RobolectricTestRunner.class)
public class SoundVibrationPanelTest {

    @Test
    public void vibrationSwitchOfThePanelReachesKeyPresses() {
        Session s = Session.quiet();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        Vibrator system = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        ShadowVibrator vibrator = Shadows.shadowOf(system);

        // the delete key: a letter's suggestions would take the toolbar's place on the bar
        s.press(-5);
        // The shadow reports the last vibration, so 20 ms here is the strength before any change.
        // The third test uses the same 20 as its fallback.
        assertTrue("on by default, at its strength", vibrator.isVibrating());
        assertEquals(20, vibrator.getMilliseconds());

        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
        openThePanel(switcher);
        GLView vibration = Bar.find(switcher.getKeyboardRegion(), CandidateMushroomSoundVibrationView.class)
                .findViewById(R.id.sw_vibration);
        // Laid out without a width here: clicked as a tap would.
        vibration.performClick();
        s.sendCode(-16);
        // Cancelling clears the vibration left from earlier presses, so the isVibrating check
        // after 'q' can only see a new one.
        system.cancel();

        s.press('q');
        assertTrue("switched off in the panel", !vibrator.isVibrating());
    }

    /** Opening the panel leaves the phone's audio mode alone: not in a call. */
    @Test
    public void openingThePanelLeavesTheAudioModeNormal() {
        Session s = Session.quiet();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
        openThePanel(switcher);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The mode is read right after the panel shows, so any change made on opening fails here.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    /** Once the custom-skin editor has been open and left, the panel's strength still reaches the keys. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void vibrationStrengthReachesKeyPressesAfterTheEditor() {
        // Stored before the session starts, because the command list below opens the custom skin
        // editor.
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        Session s = Session.quiet();
        s.live = true;
        s.startIme();
        // Each string is one Session.command step, run in order: open CustomSkinActivity, "back"
        // three times, the newfield step, open the panel through the grid, drag sb_vibration by
        // 200 in x, then send code -16.
        for (String c : new String[] {"activity .skins.customskin.CustomSkinActivity", "back", "back", "back", "newfield text",
                "tap control_mushroom", "tap sub_candidate_sound_vibration", "drag sb_vibration 200 0", "key -16"}) {
            s.command(c);
        }
        int strength = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("pref_vibration_duration_settings", 20);
        ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        s.press(-5);
        // strength != 20 shows the drag stored a value other than the fallback. The settle then
        // waits for a delete press to vibrate for exactly that many milliseconds.
        assertTrue("the dragged strength, " + strength + " ms", strength != 20
                && Bar.settle(() -> vibrator.getMilliseconds() == strength));
    }

    /**
     * Waiting after each tap makes a panel that never shows fail at that step rather than later.
     */
    private static void openThePanel(InputViewSwitcher switcher) {
        Bar.tap(switcher.getCandidateMenu().findViewById(R.id.control_mushroom));
        assertTrue(Bar.settle(() -> Bar.find(switcher.getKeyboardRegion(), CandidateMushroomSettingsEntryView.class) != null));
        Bar.tap(Bar.find(switcher.getKeyboardRegion(), CandidateMushroomSettingsEntryView.class)
                .findViewById(R.id.sub_candidate_sound_vibration));
        assertTrue(Bar.settle(() -> Bar.find(switcher.getKeyboardRegion(), CandidateMushroomSoundVibrationView.class) != null));
    }
}
