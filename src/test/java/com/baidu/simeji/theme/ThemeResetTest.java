package com.baidu.simeji.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

import harness.Views;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyboard's reading of the stored skin: a custom skin whose files are gone falls back to the
 * white built-in. (A gallery skin read from its folder: SkinListTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeResetTest {

    @Test
    public void customSkinWithoutItsFilesFallsBackToWhite() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ThemeManager manager = ThemeManager.getInstance();
        manager.setThemeType(5);
        manager.setThemeId("deleted-custom-skin");
        manager.setNeedChangeTheme(true);

        manager.resetTheme(app);
        Views.waitFor(() -> manager.getTheme() != null);

        assertTrue(((BuiltInTheme) manager.getTheme()).isWhite());
        assertEquals(1, manager.getThemeType());
        assertEquals("white", manager.getThemeId2());
    }
}
