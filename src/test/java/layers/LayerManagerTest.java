package layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scene3.ParticleBatch;
import app.theme.effect.ThemeLoader;
import harness.Reflect;
import harness.Session;
import harness.Views;
import render.layer.LayerGroup;

/**
 * Effects jobs 1 and 2: a skin whose files carry effect layers (gl_res/theme_config.json) is
 * applied; its layers are built into the keyboard's GL layer views and advance frame by frame, and
 * a key press starts the tap effect's particles, which move and end by the theme's particle file.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerManagerTest {

    private static int shown(ParticleBatch batch) {
        int count = 0;
        for (int i = 0; i < batch.getParticleCount(); i++) {
            if (batch.getParticle(i).visible) count++;
        }
        return count;
    }

    @Test
    public void appliedSkinsLayersAdvanceInTheKeyboardAndAKeyPressEmitsItsTapEffect() throws Exception {
        Session s = Session.quiet();
        s.startIme();
        ThemeLoader engine = EffectSkin.apply(s, "/effects/fxtheme", "fx");
        assertNotNull("the skin's effect layers are applied", engine);
        LayerManager layers = engine.getResources();

        // Job 1: the background layer view draws the skin's layers; its clock runs frame by frame.
        LayerGroup background = layers.getMainLayer();
        assertEquals(1, background.getLayers().size());
        GLView backgroundView = EffectSkin.view(R.id.kbd_gltheme_layer);
        float last = background.getEffects().now();
        for (int i = 0; i < 3; i++) {
            SystemClock.sleep(16);
            EffectSkin.frame(backgroundView);
            assertTrue(background.getEffects().now() > last);
            last = background.getEffects().now();
        }

        // Job 2: a key press starts the tap effect drawn in the tap-effect view.
        GLView tapView = EffectSkin.view(R.id.kbd_gltap_effect_layer);
        LayerGroup primary = (LayerGroup) Reflect.declaredField(layers, LayerManager.class, "primaryGroup");
        ParticleBatch sparks = (ParticleBatch) primary.getLayers().get(0).getLayer();
        EffectSkin.frame(tapView);
        assertEquals(0, shown(sparks));

        assertTrue(s.press('a'));
        EffectSkin.frame(tapView);
        assertEquals(1, shown(sparks));
        SystemClock.sleep(40);
        EffectSkin.frame(tapView);
        assertTrue("more sparks follow the first", shown(sparks) > 1);
        // Past the emission's 200 ms and the sparks' 100 ms life, all are gone.
        SystemClock.sleep(400);
        EffectSkin.frame(tapView);
        EffectSkin.frame(tapView);
        assertEquals(0, shown(sparks));
        assertEquals("a", s.field.getText().toString());
    }

    @Test
    public void layersStopWhenIdlePastTheTimeoutAndAKeyPressStartsThemAgain() throws Exception {
        Session s = Session.quiet();
        s.startIme();
        LayerGroup background = EffectSkin.apply(s, "/effects/fxtheme", "fx").getResources().getMainLayer();
        GLView backgroundView = EffectSkin.view(R.id.kbd_gltheme_layer);
        assertTrue(s.press('a'));

        // Ten seconds without a touch: the next frame hides the layers and their clock stops.
        SystemClock.sleep(10500);
        EffectSkin.frame(backgroundView);
        float stopped = background.getEffects().now();
        SystemClock.sleep(16);
        EffectSkin.frame(backgroundView);
        assertEquals(stopped, background.getEffects().now(), 0f);

        assertTrue(s.press('b'));
        // The touch reaches the layers on the effects' thread: a loaded machine may take a while.
        Views.waitFor(() -> {
            SystemClock.sleep(16);
            EffectSkin.frame(backgroundView);
            return background.getEffects().now() > stopped;
        });
        assertTrue(background.getEffects().now() > stopped);
    }
}
