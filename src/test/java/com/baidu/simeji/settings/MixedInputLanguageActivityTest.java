/*
 * Robolectric test of the mixed-input language screen. With mixed input switched on in user
 * preferences, it adds two subtypes so that the first group's mixed layouts start as en_US and
 * en_IN. It then opens the screen with that group as the "mixed" extra and picks the first entry
 * in the popup opened from the first row. It asserts that mixed input ends up enabled for hi-abc
 * but not for en_US, and that leaving with back gives RESULT_OK.
 */
package com.baidu.simeji.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.locale.SubtypeGroup;
import app.locale.SubtypeManager;
import prefs.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class MixedInputLanguageActivityTest {
    @Test
    public void swappingAMixedLanguageReachesTheKeyboardsFamily() {
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_language_mixed_input", true);
        SubtypeManager.addSubtypeFirst(SubtypeManager.getSubtype("en_IN"));
        SubtypeManager.addSubtypeFirst(SubtypeManager.getSubtype("hi-abc"));
        SubtypeGroup group = SubtypeManager.getGroups().get(0);
        // This is the precondition before any swap: the group's two mixed layouts, read separately
        // and joined with a bar, must be en_US then en_IN.
        assertEquals("en_US|en_IN", SubtypeManager.getMixedInputLayouts(group.getGroupId())[0] + "|" + SubtypeManager.getMixedInputLayouts(group.getGroupId())[1]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MixedInputLanguageActivity.class).putExtra("mixed", group);
        ActivityController<MixedInputLanguageActivity> controller = Robolectric.buildActivity(MixedInputLanguageActivity.class, intent).setup();
        MixedInputLanguageActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.list);
        // A RecyclerView has no child rows until it is measured and laid out; this exact 1080 by
        // 1920 pass is what lets getChildAt(0) return the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(0).findViewById(R.id.layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = popup.getContentView().findViewById(R.id.popup_list);
        // Choosing index 0 in the popup list is the swap whose effect the assertions below check.
        choices.performItemClick(null, 0, 0);

        assertTrue(SubtypeManager.isMixedInputEnabled(SubtypeManager.getSubtype("hi-abc")));
        assertFalse(SubtypeManager.isMixedInputEnabled(SubtypeManager.getSubtype("en_US")));
        // The result code is read from the activity's shadow only after the back press, because
        // leaving is what the test expects to set it.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
