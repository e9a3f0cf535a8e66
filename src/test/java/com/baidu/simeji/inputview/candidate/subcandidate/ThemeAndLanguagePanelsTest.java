/*
 * Tests the quick theme panel and the language panel. A tapped skin must change the theme id, and
 * a tapped language row must change the current subtype and the shown keyboard's locale. A
 * downloaded skin must clear a custom skin's check mark, and the "+" tile must start SelfActivity,
 * which starts CustomSkinActivity for a result. Each test opens its panel from the toolbar, finds
 * views through shown, and waits for them before touching their children. Bar.rest runs before
 * taps on recycler children, once their count is confirmed.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.self.SelfActivity;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.locale.SubtypeManager;
import skin.GallerySkin;
import skin.Skin;
import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import prefs.UserPreference;

/** Job 7: the quick theme panel applies a skin; the language panel switches the subtype. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAndLanguagePanelsTest {

    private static <T> T shown(Class<T> cls) {
        // Returns null while the panel is not in the keyboard region, which the settle conditions
        // rely on.
        return Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), cls);
    }

    @Test
    public void aSkinTappedInThePanelIsAppliedAndALanguageRowSwitchesTheSubtype() {
        Session s = Session.quiet();
        s.startIme();
        // a second language the user enabled in the settings
        SubtypeManager.addSubtypeFirst(SubtypeManager.getSubtype("en_GB"));
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        // Captured before any tap, so a changed id shows that the tapped skin was applied.
        final String before = ThemeManager.getInstance().getThemeId2();

        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_skin));
        assertTrue(Bar.settle(() -> shown(CandidateThemeView.class) != null));
        CandidateThemeView panel = shown(CandidateThemeView.class);
        GLRecyclerView skins = (GLRecyclerView) panel.findViewById(R.id.recycler_download);
        assertTrue(Bar.settle(() -> skins.getChildCount() > 1));
        Bar.rest();
        // the "+" tile and each skin's picture have room for a finger
        assertTrue(Bar.settle(() -> panel.findViewById(R.id.add) != null && panel.findViewById(R.id.add).getWidth() > 0));
        assertTrue(skins.getChildAt(0).findViewById(R.id.image).getHeight() > 0);
        // the first skin not applied now
        CandidateThemeView.SkinAdapter adapter = (CandidateThemeView.SkinAdapter) skins.getAdapter();
        GLView other = null;
        // The loop has no upper bound. It stops at the first laid-out child whose tag, used as an
        // adapter position, maps to a skin id other than before, so at least one such child must
        // be shown.
        for (int i = 0; other == null; i++) {
            if (!before.equals(((Skin) adapter.getItem((Integer) skins.getChildAt(i).getTag())).id)) {
                other = skins.getChildAt(i);
            }
        }
        Bar.tap(other);
        // The current theme id is the failure message, so a failure shows which theme stayed.
        assertTrue(ThemeManager.getInstance().getThemeId2(),
                Bar.settle(() -> !before.equals(ThemeManager.getInstance().getThemeId2())));
        s.sendCode(-16);

        assertEquals("en_US", SubtypeManager.getCurrentSubtype().getLocaleTag());
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_mushroom));
        assertTrue(Bar.settle(() -> shown(CandidateMushroomSettingsEntryView.class) != null));
        Bar.tap(shown(CandidateMushroomSettingsEntryView.class).findViewById(R.id.sub_candidate_language));
        assertTrue(Bar.settle(() -> shown(CandidateMushroomLanguageView.class) != null));
        GLRecyclerView rows = (GLRecyclerView) shown(CandidateMushroomLanguageView.class).findViewById(R.id.list);
        assertTrue(Bar.settle(() -> rows.getChildCount() > 1));
        Bar.rest();
        // the rows' names are drawn in the skin's colour, not transparent
        assertNotEquals(0, Color.alpha(((GLTextView) rows.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor()));
        // Taps the clickable area of the first row whose checkbox is present and not selected,
        // which is en_GB here, and skips rows without a checkbox.
        for (int i = 0; i < rows.getChildCount(); i++) {
            GLView tick = rows.getChildAt(i).findViewById(R.id.checkbox);
            if (tick != null && !tick.isSelected()) {
                Bar.tap(rows.getChildAt(i).findViewById(R.id.clickable_area));
                break;
            }
        }
        // The settle's result is ignored, and the assertEquals below reports the failure.
        Bar.settle(() -> "en_GB".equals(SubtypeManager.getCurrentSubtype().getLocaleTag()));
        assertEquals("en_GB", SubtypeManager.getCurrentSubtype().getLocaleTag());
        // the keys shown are the new language's at once
        Views.waitFor(() -> "en_GB".equals(InputViewSwitcher.getInstance().getCurrentKeyboard().viewState.locale.toString()));
        // The locale wait above checks the shown keyboard's view state, not only the stored
        // subtype.
        assertNotEquals(0, SubtypeManager.getEnabledSubtypes().size());
    }

    /** Job 25: a skin picked in "Downloaded skins" takes the check mark from the custom skin applied before. */
    @Test
    public void aDownloadedSkinPickedClearsTheCustomSkinsMark() {
        Session s = Session.quiet();
        s.startIme();
        // a custom skin of the user's, applied
        ThemeManager.getInstance().setThemeId("mine");
        ThemeManager.getInstance().setThemeType(2);
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_skin));
        assertTrue(Bar.settle(() -> shown(CandidateThemeView.class) != null));
        GLRecyclerView custom = (GLRecyclerView) shown(CandidateThemeView.class).findViewById(R.id.recycler_custom);
        GLRecyclerView skins = (GLRecyclerView) shown(CandidateThemeView.class).findViewById(R.id.recycler_download);
        ((CandidateThemeView.SkinAdapter) custom.getAdapter()).setCustomSkins(java.util.Collections.singletonList(new GallerySkin("mine", "mine", 0, 0, 0)));
        assertTrue(Bar.settle(() -> custom.getChildCount() > 1 && skins.getChildCount() > 1
                && custom.getChildAt(1).findViewById(R.id.choice).getVisibility() == GLView.VISIBLE));
        Bar.rest();
        Bar.tap(skins.getChildAt(0));
        // The mark must become GONE after the first downloaded skin is tapped.
        assertTrue(Bar.settle(() -> custom.getChildAt(1).findViewById(R.id.choice).getVisibility() == GLView.GONE));
    }

    /** Job 14: the panel's "+" opens the custom skin editor over "my skins"; cancelled, both close. */
    @Test
    public void thePlusTileOpensTheEditorAndItsCancelClosesMySkins() {
        Session s = Session.quiet();
        s.startIme();
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_skin));
        assertTrue(Bar.settle(() -> shown(CandidateThemeView.class) != null
                && shown(CandidateThemeView.class).findViewById(R.id.add) != null
                && shown(CandidateThemeView.class).findViewById(R.id.add).getWidth() > 0));
        Bar.rest();
        Bar.tap(shown(CandidateThemeView.class).findViewById(R.id.add));
        // The "+" tile's launch is seen in the application's started-activity queue. peek leaves
        // it in place, and getNextStartedActivity then removes it.
        assertTrue(Bar.settle(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent mySkins = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelfActivity.class.getName(), mySkins.getComponent().getClassName());

        // Setting up SelfActivity with that intent must make it start CustomSkinActivity for a
        // result. Feeding back RESULT_CANCELED must finish SelfActivity too.
        SelfActivity activity = Robolectric.buildActivity(SelfActivity.class, mySkins).setup().get();
        ShadowActivity.IntentForResult editor = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomSkinActivity.class.getName(), editor.intent.getComponent().getClassName());
        Shadows.shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
