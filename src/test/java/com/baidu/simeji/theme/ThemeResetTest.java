package com.baidu.simeji.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

import app.theme.ThemeFileResolver;
import harness.Views;
import skin.GallerySkin;

import java.io.File;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyboard's reading of the stored skin: a gallery image skin is read from its folder as a zip
 * theme; a custom skin whose files are gone falls back to the white built-in.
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

    @Test
    public void appliedGalleryImageSkinIsReadFromItsFolder() {
        Context app = RuntimeEnvironment.getApplication();
        new File(ThemeFileResolver.getGalleryLocalDir(), "photo-skin").mkdirs();
        new GallerySkin("photo-skin", "Photo", 1, 0, 1).applySkin(app, 2);

        assertTrue(ThemeManager.getInstance().loadTheme(app) instanceof ZipCustomTheme);
    }
}
