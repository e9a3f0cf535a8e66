/*
 * Robolectric tests of the guide's language and skin steps. The first opens the language step for
 * area IN, clicks the row titled with hi's display name and applies; hi must be enabled and the
 * skin step must come next. With the swipe hint marked as seen, applying on the skin step must
 * open SkinIndexActivity with extra_entry 19 and default theme index 0. The second opens the skin
 * step with the hint not yet seen, advances the clock until the hand animation is gone, then
 * checks the carousel and the apply label.
 */
package com.baidu.simeji.settings.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.widget.carousel.CarouselView;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.locale.SubtypeManager;
import harness.Views;
import prefs.AppVersionPreference;

/** Job 34: the language step enables the ticked language, the skin step applies its skin and opens the home screen; the swipe hint turns the carousel and ends. */
@RunWith(RobolectricTestRunner.class)
public class GuideStepsTest {

    @Test
    public void tickedLanguageIsEnabledThenThePickedSkinIsAppliedOnTheHomeScreen() throws Exception {
        GuideSelectLanguageActivity languages = Robolectric.buildActivity(GuideSelectLanguageActivity.class,
                new Intent().putExtra("area", "IN")).setup().get();
        RecyclerView list = languages.findViewById(R.id.list);
        assertFalse(SubtypeManager.isSubtypeEnabled(SubtypeManager.getSubtype("hi")));
        // Rows are matched by their title text, not by position, so the order of the languages
        // listed for IN does not matter; only child views that have been laid out are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString()
                    .equals(SubtypeManager.getDisplayName(SubtypeManager.getSubtype("hi")))) {
                row.performClick();
            }
        }
        languages.findViewById(R.id.apply).performClick();
        assertTrue(SubtypeManager.isSubtypeEnabled(SubtypeManager.getSubtype("hi")));
        Intent next = shadowOf(languages).getNextStartedActivity();
        assertEquals(GuideSelectSkinActivity.class.getName(), next.getComponent().getClassName());

        // The swipe hint was seen before, so the light card stays picked.
        AppVersionPreference.putBoolean(languages, "pref_animation_show", true);
        GuideSelectSkinActivity skins = Robolectric.buildActivity(GuideSelectSkinActivity.class, next).setup().get();
        // One second on the main looper lets the screen's delayed start-up work run before apply
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        skins.findViewById(R.id.apply).performClick();
        Intent home = shadowOf(skins).getNextStartedActivity();
        assertEquals(SkinIndexActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(19, home.getIntExtra("extra_entry", 0));
        assertEquals(0, home.getIntExtra("extra_default_theme_index", -1));
    }

    @Test
    public void swipeHintTurnsTheCarouselOnTheClockAndEnds() {
        GuideSelectSkinActivity skins = Robolectric.buildActivity(GuideSelectSkinActivity.class).setup().get();
        CarouselView carousel = skins.findViewById(R.id.carouselView);
        Views.waitFor(() -> {
            // Each poll moves the main-looper clock forward 100 ms, so the hint's timed steps
            // advance while the test waits for the hand to disappear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return skins.findViewById(R.id.hand_anim).getVisibility() == View.GONE;
        });
        // After the hint ends, the carousel is expected at position 2, and the apply button then
        // reads guide_custom.
        assertEquals(2, carousel.getSelectedItemPosition());
        assertEquals(skins.getString(R.string.guide_custom), ((TextView) skins.findViewById(R.id.apply)).getText().toString());
    }
}
