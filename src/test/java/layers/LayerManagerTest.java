package layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.theme.BaseTheme;
import com.baidu.simeji.theme.GLThemeManager;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import app.gl.view.RenderNode;
import app.pool.Recycler;
import app.scene3.ParticleBatch;
import app.theme.ThemeFileResolver;
import app.theme.effect.ThemeLoader;
import app2.GLViewManager;
import harness.Session;
import render.layer.LayerGroup;

/**
 * Effects jobs 1 and 2: a skin whose files carry effect layers (gl_res/theme_config.json) is
 * applied; its layers are built into the keyboard's GL layer views and advance frame by frame, and
 * a key press starts the tap effect's particles, which move and end by the theme's particle file.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerManagerTest {

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the theme's files where the skins are kept, as a downloaded custom skin "fx". */
    private static void installSkin() throws Exception {
        Path from = Paths.get(LayerManagerTest.class.getResource("/effects/fxtheme").toURI());
        Path to = Paths.get(ThemeFileResolver.getGalleryLocalDir() + "fx");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Applies the stored skin's effect layers as the theme switch does, and waits for them. */
    private static ThemeLoader applySkin(Session s) throws Exception {
        ThemeManager.getInstance().setThemeType(5);
        ThemeManager.getInstance().setThemeId("fx");
        ThemeConfig theme = ThemeManager.getInstance().loadTheme(s.ime.get());
        theme.load();
        GLThemeManager.getInstance().applyThemeInBackground(s.ime.get(), ((BaseTheme) theme).getLabel(), false);
        for (int i = 0; i < 250 && GLThemeManager.getInstance().getThemeEngine() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return GLThemeManager.getInstance().getThemeEngine();
    }

    /**
     * One frame of a GL view as the renderer plays it: the view records its draw, then each
     * recorded op is placed (draw pass) and drawn (prepare pass) on this, the render thread.
     */
    private static void frame(GLView view) {
        GLES20RecordingCanvas canvas = GLES20RecordingCanvas.obtain(null);
        canvas.setViewport(view.getWidth(), view.getHeight());
        canvas.onPreDraw(null);
        view.draw(canvas);
        RenderNode ops = canvas.finishRecording();
        canvas.recycle();
        for (Recycler op : ops) {
            op.owner.draw(0, op.content, RenderNode.orthoMatrix(view.getWidth(), view.getHeight()));
            op.owner.prepare(0, op.content);
        }
    }

    private static GLView layerView(int id) {
        return GLViewManager.getInstance().getViewRoot().getView().findViewById(id);
    }

    private static int shown(ParticleBatch batch) {
        int count = 0;
        for (int i = 0; i < batch.getParticleCount(); i++) {
            if (batch.getParticle(i).visible) count++;
        }
        return count;
    }

    @Test
    public void appliedSkinsLayersAdvanceInTheKeyboardAndAKeyPressEmitsItsTapEffect() throws Exception {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        installSkin();
        ThemeLoader engine = applySkin(s);
        assertNotNull("the skin's effect layers are applied", engine);
        LayerManager layers = engine.getResources();

        // Job 1: the background layer view draws the skin's layers; its clock runs frame by frame.
        LayerGroup background = layers.getMainLayer();
        assertEquals(1, background.getLayers().size());
        GLView backgroundView = layerView(R.id.kbd_gltheme_layer);
        float last = background.getEffects().now();
        for (int i = 0; i < 3; i++) {
            SystemClock.sleep(16);
            frame(backgroundView);
            assertTrue(background.getEffects().now() > last);
            last = background.getEffects().now();
        }

        // Job 2: a key press starts the tap effect drawn in the tap-effect view.
        GLView tapView = layerView(R.id.kbd_gltap_effect_layer);
        java.lang.reflect.Field primary = LayerManager.class.getDeclaredField("primaryGroup");
        primary.setAccessible(true);
        ParticleBatch sparks = (ParticleBatch) ((LayerGroup) primary.get(layers)).getLayers().get(0).getLayer();
        frame(tapView);
        assertEquals(0, shown(sparks));

        assertTrue(s.press('a'));
        frame(tapView);
        assertEquals(1, shown(sparks));
        SystemClock.sleep(40);
        frame(tapView);
        assertTrue("more sparks follow the first", shown(sparks) > 1);
        // Past the emission's 200 ms and the sparks' 100 ms life, all are gone.
        SystemClock.sleep(400);
        frame(tapView);
        frame(tapView);
        assertEquals(0, shown(sparks));
        assertEquals("a", s.field.getText().toString());
    }
}
