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
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.locale.SubtypeManager;
import prefs.AppVersionPreference;

/** Job 5: the language step enables the ticked language, the skin step applies its skin and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideStepsTest {

    @Test
    public void tickedLanguageIsEnabledThenThePickedSkinIsAppliedOnTheHomeScreen() throws Exception {
        GuideSelectLanguageActivity languages = Robolectric.buildActivity(GuideSelectLanguageActivity.class,
                new Intent().putExtra("area", "IN")).setup().get();
        RecyclerView list = languages.findViewById(R.id.list);
        assertFalse(SubtypeManager.isSubtypeEnabled(SubtypeManager.getSubtype("hi")));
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

        // The swipe hint was seen before (its carousel fling posts itself until the clock moves,
        // which an idle test looper never does).
        AppVersionPreference.putBoolean(languages, "pref_animation_show", true);
        GuideSelectSkinActivity skins = Robolectric.buildActivity(GuideSelectSkinActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        skins.findViewById(R.id.apply).performClick();
        Intent home = shadowOf(skins).getNextStartedActivity();
        assertEquals(SkinIndexActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(19, home.getIntExtra("extra_entry", 0));
        assertEquals(0, home.getIntExtra("extra_default_theme_index", -1));
    }
}
