package com.baidu.simeji.skins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.baidu.simeji.skins.customskin.CustomSkinActivity;

import app.ime.prompt.SettingsMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Skins job 1: the home screen opens with its menu and follows its extra_entry (20: the custom-skin editor). */
@RunWith(RobolectricTestRunner.class)
public class SkinIndexActivityTest {

    @Test
    public void opensWithItsMenuAndFollowsTheCustomSkinEntry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinIndexActivity.class)
                .putExtra("extra_entry", 20);
        SkinIndexActivity activity = Robolectric.buildActivity(SkinIndexActivity.class, intent).setup().get();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SettingsMenuFragment.TAG));

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomSkinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, next.getIntExtra("extra_from", 0));
    }
}
