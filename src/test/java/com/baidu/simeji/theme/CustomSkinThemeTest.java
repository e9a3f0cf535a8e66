/*
 * Tests that build a custom skin folder under the gallery remote directory from parts of the neon
 * stub skin, switch ThemeManager to it and inspect the ZipCustomTheme it loads. applyCustomSkin
 * sets the type, the id and the change flag before resetTheme, then waits for a theme other than
 * the one held before the call. That matters because the manager keeps its theme across this
 * class's tests. The config is copied under a name built from the skin's id, skin_<id>_config.xml,
 * for each skin.
 */
package com.baidu.simeji.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.FileUtils;
import harness.Views;

/**
 * The keyboard's reading of a stored custom skin from its folder (the ThemeManager keeps its theme
 * across a class's tests, so these stay apart from ThemeResetTest's fallback to white).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomSkinThemeTest {

    @Test
    public void customSkinWithAnEmptyTextSizeRatioStillLoads() throws Exception {
        String root = app.theme.ThemeFileResolver.getGalleryRemoteDir() + "ratio-skin";
        FileUtils.copyFile("stubs/server/skin/gallery/neon/res/xml/skin_neon_config.xml",
                root + "/res/xml/skin_ratio-skin_config.xml");
        FileUtils.copyDir("stubs/server/skin/gallery/neon/res/drawable", root + "/res/drawable");
        // The ratio is an empty string, the input this test shows the loader tolerates.
        FileUtils.writeFile(root + "/res/raw/config", "{\"textSizeRatio\": \"\"}");

        ThemeConfig theme = applyCustomSkin("ratio-skin");

        assertTrue(theme instanceof ZipCustomTheme);
        assertEquals(0xFF00E5FF, theme.getColor("keyboard", "key_color"));
    }

    @Test
    public void customSkinWithoutItsDrawablesStillReadsItsConfig() throws Exception {
        String root = app.theme.ThemeFileResolver.getGalleryRemoteDir() + "no-drawables";
        FileUtils.copyFile("stubs/server/skin/gallery/neon/res/xml/skin_neon_config.xml",
                root + "/res/xml/skin_no-drawables_config.xml");

        ThemeConfig theme = applyCustomSkin("no-drawables");

        assertTrue(theme instanceof ZipCustomTheme);
        assertEquals(0xFF00E5FF, theme.getColor("keyboard", "key_color"));
    }

    @Test
    public void customSkinsLandscapeImageShowsAfterTheTurn() throws Exception {
        String root = app.theme.ThemeFileResolver.getGalleryRemoteDir() + "turning-skin";
        FileUtils.copyFile("stubs/server/skin/gallery/neon/res/xml/skin_neon_config.xml",
                root + "/res/xml/skin_turning-skin_config.xml");
        // Widths 10 and 20 make the landscape image exactly twice the portrait one.
        writePng(root + "/res/drawable/key.png", 10);
        writePng(root + "/res/drawable-land/key.png", 20);
        ZipCustomTheme theme = (ZipCustomTheme) applyCustomSkin("turning-skin");
        int portrait = theme.loadDrawable("key.png").getIntrinsicWidth();

        // Switches the running configuration to landscape, and loadDrawable is then called again
        // on the same theme object.
        RuntimeEnvironment.setQualifiers("+land");

        // Comparing with twice the portrait width, not a fixed 20, keeps the check true under any
        // scaling applied equally to both images.
        assertEquals(portrait * 2, theme.loadDrawable("key.png").getIntrinsicWidth());
    }

    private static void writePng(String path, int width) throws Exception {
        // Creates res/drawable or res/drawable-land first, since FileOutputStream cannot create
        // missing folders.
        new java.io.File(path).getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            android.graphics.Bitmap.createBitmap(width, width, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static ThemeConfig applyCustomSkin(String id) {
        ThemeManager manager = ThemeManager.getInstance();
        // Captured so the wait below ignores a theme left by an earlier test in this class.
        ThemeConfig old = manager.getTheme();
        manager.setThemeType(5);
        manager.setThemeId(id);
        manager.setNeedChangeTheme(true);
        manager.resetTheme(RuntimeEnvironment.getApplication());
        Views.waitFor(() -> manager.getTheme() != null && manager.getTheme() != old);
        return manager.getTheme();
    }
}
