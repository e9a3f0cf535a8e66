package com.baidu.simeji.inputview.candidate.subcandidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Vibrator;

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
import org.robolectric.shadows.ShadowVibrator;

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
        assertTrue("on by default, at its strength", vibrator.isVibrating());
        assertEquals(20, vibrator.getMilliseconds());

        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
        Bar.tap(switcher.getCandidateMenu().findViewById(R.id.control_mushroom));
        assertTrue(Bar.settle(() -> Bar.find(switcher.getKeyboardRegion(), CandidateMushroomSettingsEntryView.class) != null));
        Bar.tap(Bar.find(switcher.getKeyboardRegion(), CandidateMushroomSettingsEntryView.class)
                .findViewById(R.id.sub_candidate_sound_vibration));
        assertTrue(Bar.settle(() -> Bar.find(switcher.getKeyboardRegion(), CandidateMushroomSoundVibrationView.class) != null));
        GLView vibration = Bar.find(switcher.getKeyboardRegion(), CandidateMushroomSoundVibrationView.class)
                .findViewById(R.id.sw_vibration);
        // Laid out without a width here: clicked as a tap would.
        vibration.performClick();
        s.sendCode(-16);
        system.cancel();

        s.press('q');
        assertTrue("switched off in the panel", !vibrator.isVibrating());
    }
}
