package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scene2.ShapeNode;
import app.script.ScriptValue;
import app.script3.SmoothValue;
import app.theme.effect.ThemeLoader;
import harness.Reflect;
import harness.Session;
import harness.Views;
import layers.EffectSkin;
import render2.GlOverlayRenderer;

/**
 * Effects jobs 3 and 5 from the keyboard: a skin whose gl_res holds a 3D scene layer, the scene's
 * script and a 3D model. The keyboard's background layer starts the scene from the skin's files;
 * the scene's engine runs the skin's script and reads its model.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneThemeTest {

    @Test
    public void skinsSceneRunsItsScriptAndReadsItsModel() throws Exception {
        Session s = Session.quiet();
        s.startIme();
        ThemeLoader effects = EffectSkin.apply(s, "/effects/scenetheme", "scene");
        assertNotNull(effects);
        GlOverlayRenderer layer = (GlOverlayRenderer) effects.getResources().getMainLayer().getLayers().get(0).getLayer();
        GameSurface surface = (GameSurface) Reflect.declaredField(layer, GlOverlayRenderer.class, "glHelper");
        Views.waitFor(surface::isRunning);
        assertTrue("the scene starts from the skin's files", surface.isRunning());
        GameEngine scene = surface.getScene().getEngine();
        EffectSkin.frame(EffectSkin.view(R.id.kbd_gltheme_layer));

        // Job 3: the script (theme/wall.js inlined into theme/scene.xml) runs in the scene's engine.
        SmoothValue motion = new SmoothValue();
        scene.getRegistry().getRegistry().register("Motion", motion);
        ScriptValue now = scene.getRegistry().call(null, "onUpdate", new ScriptValue[] {new ScriptValue(3f)});
        assertEquals(3.5f, now.floatValue, 0f);
        assertEquals(3.5f, motion.getValue(), 0f);

        // Job 5: the model the skin lists is read through the scene's resources.
        ShapeNode key = new ShapeNode(scene, "keycap");
        assertEquals("Key", key.getNode().getName());
        assertEquals(4, key.getNode().getMesh().getPositions().getSize());
    }
}
