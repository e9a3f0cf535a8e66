package app.scene3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import particle.EmitterConfig;
import screen.ScreenMetrics;
import widget.WidgetApp;

/** A tap effect read from the theme's particle file: it emits where touched, moves and ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParticleBatchTest {
    private ParticleBatch batch;

    @Before
    public void setUp() throws Exception {
        ScreenMetrics.init(RuntimeEnvironment.getApplication());
        // The test thread stands for the render thread the emitters run on.
        WidgetApp.setLastFrameTime(Thread.currentThread().getId());
        batch = new ParticleBatch(4, true);
        ParticleBatch.TextureAtlas atlas = new ParticleBatch.TextureAtlas();
        atlas.getRegions().put("spark.png", new ParticleBatch.AtlasRegion());
        batch.setAtlas(atlas);
        List<ParticleEmitter2> emitters =
                EmitterConfig.parse(getClass().getResourceAsStream("/effects/fxtheme/gl_res/tap/sparkle.p"));
        assertEquals(1, emitters.size());
        batch.addEmitters(emitters);
    }

    private int shown() {
        int count = 0;
        for (int i = 0; i < batch.getParticleCount(); i++) {
            if (batch.getParticle(i).visible) count++;
        }
        return count;
    }

    private SceneNode firstShown() {
        for (int i = 0; i < batch.getParticleCount(); i++) {
            if (batch.getParticle(i).visible) return batch.getParticle(i);
        }
        return null;
    }

    @Test
    public void tapEmitsParticlesThatMoveAndEnd() {
        assertEquals(0, shown());
        batch.emitAt(0f, 0f);
        batch.tick();
        assertEquals(1, shown());

        // 40 ms later the particle has flown up along its 90 degree angle and more were emitted.
        SceneNode first = firstShown();
        float y = first.getY();
        SystemClock.sleep(40);
        batch.tick();
        assertTrue(first.getY() > y);
        assertTrue(shown() > 1);

        // Past the emission's 200 ms and the particles' 100 ms life, all are gone.
        SystemClock.sleep(400);
        batch.tick();
        batch.tick();
        assertEquals(0, shown());
    }

    @Test
    public void nothingIsEmittedWithoutATap() {
        batch.tick();
        SystemClock.sleep(100);
        batch.tick();
        assertFalse(shown() > 0);
    }
}
