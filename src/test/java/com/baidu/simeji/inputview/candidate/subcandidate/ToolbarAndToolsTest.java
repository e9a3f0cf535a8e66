/*
 * Walks the toolbar and the tools grid entry by entry. Each entry must open its panel, act on the
 * field, or launch a screen. tapToolbar taps a toolbar button and waits for the view type to leave
 * the keyboard. tapTool waits for the grid and taps an entry, but leaves checking the outcome to
 * the caller. Between entries the test sends code -16 and checks what closed.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.function.Supplier;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 6: the toolbar's entries and the tools grid's entries open their panels or act. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarAndToolsTest {

    private static InputViewSwitcher switcher() {
        return InputViewSwitcher.getInstance();
    }

    private static <T> T shown(Class<T> cls) {
        return Bar.find(switcher().getKeyboardRegion(), cls);
    }

    private static void tapToolbar(int id) {
        Bar.tap(switcher().getCandidateMenu().findViewById(id));
        // Every toolbar button used here must switch away from VIEW_KEYBOARD, or this settle
        // fails.
        assertTrue(Bar.settle(() -> switcher().getCurrentViewType() != InputViewSwitcher.VIEW_KEYBOARD));
    }

    private static void tapTool(int id) {
        assertTrue(Bar.settle(() -> shown(CandidateMushroomSettingsEntryView.class) != null));
        CandidateMushroomSettingsEntryView grid = shown(CandidateMushroomSettingsEntryView.class);
        GLView item = grid.findViewById(id);
        // There is no wait after the tap, so the same helper serves entries that open a panel and
        // entries that act.
        Bar.tap(item);
    }

    @Test
    public void toolbarAndGridEntriesOpenTheirPanelsOrAct() {
        Session s = Session.quiet();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));

        tapToolbar(R.id.control_mushroom);
        assertTrue(Bar.settle(() -> shown(CandidateMushroomSettingsEntryView.class) != null));
        // the number row's and share's icons show, as the others do
        for (int id : new int[] {R.id.sub_candidate_number_key, R.id.sub_candidate_share}) {
            // A width over 1 is required, so an icon laid out with no real size fails as well.
            assertTrue(Bar.settle(() -> shown(CandidateMushroomSettingsEntryView.class).findViewById(id).findViewById(R.id.icon).getWidth() > 1));
        }
        tapTool(R.id.sub_candidate_clipboard);
        assertTrue(Bar.settle(() -> shown(CandidateCursorView.class) != null));
        s.sendCode(-16);
        // After code -16 from the cursor panel, the grid must be gone and the keyboard shown.
        assertTrue(Bar.settle(() -> shown(CandidateMushroomSettingsEntryView.class) == null));
        assertTrue(switcher().isKeyboardShown());

        tapToolbar(R.id.control_mushroom);
        tapTool(R.id.sub_candidate_language);
        assertTrue(Bar.settle(() -> shown(CandidateMushroomLanguageView.class) != null));
        s.sendCode(-16);

        tapToolbar(R.id.control_mushroom);
        tapTool(R.id.sub_candidate_sound_vibration);
        assertTrue(Bar.settle(() -> shown(CandidateMushroomSoundVibrationView.class) != null));
        s.sendCode(-16);

        // the actions: share types its text, settings opens the app's screens
        tapToolbar(R.id.control_mushroom);
        tapTool(R.id.sub_candidate_share);
        assertTrue(Bar.settle(() -> s.field.getText().length() > 0));
        // tapTool waits for the grid again, so the grid must still be shown after share has typed
        // its text.
        tapTool(R.id.sub_candidate_setting);
        assertTrue(Bar.settle(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The settings entry must have queued SkinIndexActivity on the application.
        assertEquals(SkinIndexActivity.class.getName(), started.getComponent().getClassName());
        s.sendCode(-16);

        // the toolbar's quick themes
        tapToolbar(R.id.control_skin);
        assertTrue(Bar.settle(() -> shown(CandidateThemeView.class) != null));
        s.sendCode(-16);
        assertTrue(Bar.settle(() -> shown(CandidateThemeView.class) == null));
    }

    /** The grid's Font panel: the font tapped writes the letters typed next. */
    @Test
    public void aFontPickedInTheFontPanelWritesTheKeysTyped() {
        Session s = Session.quiet();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        tapToolbar(R.id.control_mushroom);
        tapTool(R.id.sub_candidate_font);
        // "bold" written in bold
        Supplier<GLView> bold = () -> Views.findGL(switcher().getKeyboardRegion(),
                v -> v instanceof GLTextView && "\uD835\uDC1B\uD835\uDC28\uD835\uDC25\uD835\uDC1D".contentEquals(((GLTextView) v).getText()));
        assertTrue(Bar.settle(() -> bold.get() != null));
        Bar.tap(bold.get());
        // Both the shown state and the keyboard view type are waited on, so the letters are typed
        // on the keys and not into the font panel.
        assertTrue(Bar.settle(() -> switcher().isKeyboardShown() && switcher().getCurrentViewType() == InputViewSwitcher.VIEW_KEYBOARD));
        s.type("ab");
        // The typed a and b must arrive already written in the picked font, with no plain letters
        // left.
        assertEquals("\uD835\uDC1A\uD835\uDC1B", s.field.getText().toString());
    }
}
