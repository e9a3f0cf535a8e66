/*
 * Checks that the tools grid's number-row entry flips the stored number-row preference on each tap
 * and brings the keyboard view back each time. tapNumberRow walks the path from the toolbar to the
 * grid to the entry, and numberRow reads the preference key the asserts check.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import harness.Session;
import prefs.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The grid's number-row entry turns the row on, then off, and goes back to the keys each time. */
@RunWith(RobolectricTestRunner.class)
public class NumberRowToolTest {

    /**
     * Each step waits through Bar.settle before the next. The last wait fails the test if the
     * keyboard view does not come back after the tap.
     */
    private static void tapNumberRow() {
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_mushroom));
        assertTrue(Bar.settle(() -> Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class) != null));
        Bar.tap(Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class)
                .findViewById(R.id.sub_candidate_number_key));
        assertTrue(Bar.settle(() -> InputViewSwitcher.getInstance().getCurrentViewType() == InputViewSwitcher.VIEW_KEYBOARD));
    }

    private static boolean numberRow() {
        // A missing key reads as false, so a fresh store counts as off.
        return UserPreference.getBoolean(RuntimeEnvironment.getApplication(), "key_number_row_enabled", false);
    }

    @Test
    public void togglesTheNumberRowAndReturnsToTheKeys() {
        Session s = Session.quiet();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        // Starting from off, the two taps below must give on and then off, not two writes of true.
        assertFalse(numberRow());

        tapNumberRow();
        assertTrue(numberRow());
        assertEquals(InputViewSwitcher.VIEW_KEYBOARD, InputViewSwitcher.getInstance().getCurrentViewType());

        tapNumberRow();
        assertFalse(numberRow());
        assertEquals(InputViewSwitcher.VIEW_KEYBOARD, InputViewSwitcher.getInstance().getCurrentViewType());
    }
}
