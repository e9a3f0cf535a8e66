package layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.Buffer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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

    /** A layer of white dots, 100 a second, built on the render thread as the keyboard's GL window builds it. */
    private static ParticleLayer newDotsLayer() {
        env.GLEnvironment.init();
        LayerConfig config = new LayerConfig();
        config.type = 3;
        config.config = new ParticleItem("1", "30", 1f, "40");
        config.repeatX = 100;
        config.repeatY = 5000;
        config.indices = new int[] {Color.WHITE};
        ParticleLayer layer = new ParticleLayer(new LayerGroup(null, null, null, false), config);
        return layer;
    }

    @Test
    public void resumedLayerEmitsNewDots() {
        ParticleLayer layer = newDotsLayer();
        TimedParticleEmitter dots = (TimedParticleEmitter) layer.getLayer();
        @SuppressWarnings("unchecked")
        List<Particle> list = (List<Particle>) Reflect.declaredField(dots, ParticleEmitter.class, "particleList");

        layer.onPause();
        layer.onResume();
        // Emission counts frames: at 100 a second, the first frame emits a dot.
        dots.tick();
        assertTrue(list.get(0).isAlive());
    }

    /** A working GL in place of the start's, which does nothing: it makes what it is asked for and counts the draws. */
    @Implements(GLES20.class)
    public static class WorkingGl {
        static int names;
        static int draws;

        @Implementation
        protected static void glGenBuffers(int n, int[] buffers, int offset) {
            for (int i = 0; i < n; i++) buffers[offset + i] = ++names;
        }

        @Implementation
        protected static int glCreateShader(int type) {
            return ++names;
        }

        @Implementation
        protected static int glCreateProgram() {
            return ++names;
        }

        @Implementation
        protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
            params[offset] = GLES20.GL_TRUE;
        }

        @Implementation
        protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
            params[offset] = GLES20.GL_TRUE;
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            draws++;
        }
    }

    @Test
    @Config(shadows = WorkingGl.class)
    public void shownLayerDrawsItsDots() {
        ParticleLayer layer = newDotsLayer();
        WorkingGl.draws = 0;

        // A frame of the layer: its dots are drawn with its program from its mesh's GL buffers.
        layer.render();
        assertEquals(1, WorkingGl.draws);
    }
}
