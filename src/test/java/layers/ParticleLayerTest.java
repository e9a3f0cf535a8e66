package layers;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scene3.Particle;
import app.scene3.ParticleEmitter;
import app.scene3.TimedParticleEmitter;
import app.theme.effect.ParticleItem;
import harness.Reflect;
import layers2.ParticleLayer;
import render.layer.LayerConfig;
import render.layer.LayerGroup;

/** A skin's falling-dots layer (snakeparticle) that rests with the keyboard and is shown again. */
@RunWith(RobolectricTestRunner.class)
public class ParticleLayerTest {

    @Test
    public void resumedLayerEmitsNewDots() {
        // The layer is built on the render thread, as the keyboard's GL window builds it.
        env.GLEnvironment.init();
        LayerConfig config = new LayerConfig();
        config.type = 3;
        config.config = new ParticleItem("1", "30", 1f, "40");
        config.repeatX = 100;
        config.repeatY = 5000;
        config.indices = new int[] {Color.WHITE};
        ParticleLayer layer = new ParticleLayer(new LayerGroup(null, null, null, false), config);
        TimedParticleEmitter dots = (TimedParticleEmitter) layer.getLayer();
        @SuppressWarnings("unchecked")
        List<Particle> list = (List<Particle>) Reflect.declaredField(dots, ParticleEmitter.class, "particleList");

        layer.onPause();
        layer.onResume();
        // Emission counts frames: at 100 a second, the first frame emits a dot.
        dots.tick();
        assertTrue(list.get(0).isAlive());
    }
}
