package layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.theme.effect.ThemeLoader;
import app2.GLViewManager;
import render.layer.LayerGroup;

import static org.robolectric.Shadows.shadowOf;

/** Effects job 1: an animated theme's layers, built from its theme_config.json, advance frame by frame. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LayerManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void themeLayersAreBuiltAndAdvanceEachFrame() throws Exception {
        File theme = dir.newFolder("theme");
        Files.write(new File(theme, "theme_config.json").toPath(), ("{\"backgroundView\":{\"layers\":["
                + "{\"type\":\"rectangle\",\"x\":\"0\",\"y\":\"0\",\"width\":\"100\",\"height\":\"50\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        // As the input view does before any theme is drawn: the GL window holds the context.
        GLViewManager.obtain(RuntimeEnvironment.getApplication(), false);
        ThemeLoader loader = new ThemeLoader(RuntimeEnvironment.getApplication(), theme.getPath(), false);
        LayerManager manager = new LayerManager(RuntimeEnvironment.getApplication(), loader);

        LayerGroup main = manager.getMainLayer();
        assertEquals(1, main.getLayers().size());
        manager.showLayers();
        float last = main.getEffects().now();
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.onPauseHost();
            assertTrue(main.getEffects().now() > last);
            last = main.getEffects().now();
        }
        // Hidden, the layers' time stands still.
        manager.hideLayers();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        main.onPauseHost();
        assertEquals(last, main.getEffects().now(), 0f);
    }
}
