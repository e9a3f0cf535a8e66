package com.baidu.simeji.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locale.Subtype;
import app.locale.SubtypeManager;
import prefs.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class InputMethodSubtypeSettingActivityTest {
    @Test
    public void tappingAnOffLanguageEnablesItForTheKeyboard() {
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        InputMethodSubtypeSettingActivity activity = Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View row = null;
        InputMethodSubtypeSettingActivity.SubtypeItem item = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            View checkbox = list.getChildAt(i).findViewById(R.id.checkbox);
            Object tag = checkbox == null ? null : checkbox.getTag();
            if (tag instanceof InputMethodSubtypeSettingActivity.SubtypeItem
                    && !((InputMethodSubtypeSettingActivity.SubtypeItem) tag).enabled) {
                item = (InputMethodSubtypeSettingActivity.SubtypeItem) tag;
                row = list.getChildAt(i).findViewById(R.id.dict_item_layout);
            }
        }
        assertNotNull(row);
        assertFalse(isEnabled(item.localeCode));

        row.performClick();

        assertTrue(isEnabled(item.localeCode));
    }

    private static boolean isEnabled(String locale) {
        for (Subtype subtype : SubtypeManager.getEnabledSubtypes()) {
            if (locale.equals(subtype.getLocaleTag())) {
                return true;
            }
        }
        return false;
    }
}
