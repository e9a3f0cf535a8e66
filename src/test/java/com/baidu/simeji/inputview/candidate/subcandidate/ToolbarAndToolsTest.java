package com.baidu.simeji.inputview.candidate.subcandidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import harness.Session;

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
        Bar.settle(() -> true);
    }

    private static void tapTool(int id) {
        CandidateMushroomSettingsEntryView grid = shown(CandidateMushroomSettingsEntryView.class);
        GLView item = grid.findViewById(id);
        Bar.tap(item);
        Bar.settle(() -> true);
    }

    @Test
    public void toolbarAndGridEntriesOpenTheirPanelsOrAct() {
        Session s = Session.quiet();
        s.startIme();
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));

        tapToolbar(R.id.control_mushroom);
        assertNotNull(shown(CandidateMushroomSettingsEntryView.class));
        tapTool(R.id.sub_candidate_clipboard);
        assertNotNull(shown(CandidateCursorView.class));
        s.sendCode(-16);
        assertNull(shown(CandidateMushroomSettingsEntryView.class));
        assertTrue(switcher().isKeyboardShown());

        tapToolbar(R.id.control_mushroom);
        tapTool(R.id.sub_candidate_language);
        assertNotNull(shown(CandidateMushroomLanguageView.class));
        s.sendCode(-16);

        tapToolbar(R.id.control_mushroom);
        tapTool(R.id.sub_candidate_sound_vibration);
        assertNotNull(shown(CandidateMushroomSoundVibrationView.class));
        s.sendCode(-16);

        // the actions: share types its text, settings opens the app's screens
        tapToolbar(R.id.control_mushroom);
        tapTool(R.id.sub_candidate_share);
        assertTrue(s.field.getText().length() > 0);
        tapTool(R.id.sub_candidate_setting);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SkinIndexActivity.class.getName(), started.getComponent().getClassName());
        s.sendCode(-16);

        // the toolbar's quick themes
        tapToolbar(R.id.control_skin);
        assertNotNull(shown(CandidateThemeView.class));
        s.sendCode(-16);
        assertNull(shown(CandidateThemeView.class));
    }
}
