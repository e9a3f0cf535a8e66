package script.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.scene.GameSurface;
import app.script.ScriptValue;
import app.script3.SmoothValue;
import app.validation.TemplateEngine;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A theme's script: the scene started from the theme's folder reads theme/scene.xml, with
 * theme/wall.js converted and inlined, into its engine's commands; the engine runs them against a
 * scripted object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeScriptRunTest {
    private TemplateEngine engine;
    private SmoothValue motion = new SmoothValue();

    @Before
    public void startScene() throws Exception {
        GameSurface surface = new GameSurface();
        surface.start(RuntimeEnvironment.getApplication(),
                "stubs/server/skin/custom/background_effect/scene/res", false);
        engine = surface.getScene().getRegistry();
        engine.getRegistry().register("Motion", motion);
    }

    @Test
    public void elseIfBranchMovesAtFullSpeed() throws Exception {
        // tilt 1: goal 3 takes the else-if branch at full speed, from 0 to 3 at once. (The if
        // branch, tilt 3: SceneThemeTest.)
        ScriptValue now = engine.call(null, "onUpdate", new ScriptValue[] {new ScriptValue(1f)});
        assertEquals(3f, now.floatValue, 0f);
        assertEquals(3f, motion.getValue(), 0f);
    }

    @Test
    public void elseBranchRunsWhenNoConditionHolds() throws Exception {
        // tilt 0: goal 1 matches neither branch, so speed 0 keeps the value where it was.
        ScriptValue now = engine.call(null, "onUpdate", new ScriptValue[] {new ScriptValue(0f)});
        assertEquals(0f, now.floatValue, 0f);
    }

    @Test
    public void unknownModuleRunsNothing() throws Exception {
        assertNull(engine.call("Globe", "onUpdate", new ScriptValue[] {new ScriptValue(3f)}));
    }
}
