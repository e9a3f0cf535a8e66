package script.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.script.ScriptValue;
import app.script3.SmoothValue;
import app.script2.ThemeScriptInliner;
import app.validation.TemplateEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A theme's script: its source is converted and inlined into the scene file, read into the engine's
 * commands and run by the engine against a scripted object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeScriptRunTest {
    /** The theme's scene file with its script inlined, as the theme XML parser reads it. */
    private static String themeScene() throws Exception {
        String dir = new File(ThemeScriptRunTest.class.getResource("/effects/theme3d/scene.xml").toURI()).getParent();
        InputStream scene = new FileInputStream(new File(dir, "scene.xml"));
        return new String(ThemeScriptInliner.inlineScripts(scene, dir).readAllBytes(), "UTF-8");
    }

    @Test
    public void scriptValuesDriveTheEffect() throws Exception {
        TemplateEngine engine = new TemplateEngine();
        SmoothValue motion = new SmoothValue();
        engine.getRegistry().register("Motion", motion);
        ThemeScripts.register(engine, "Wall", themeScene());

        // tilt 3: goal 7 is above 5, so the value moves half way from 0 toward 7.
        ScriptValue now = engine.call("Wall", "onUpdate", new ScriptValue[] {new ScriptValue(3f)});
        assertEquals(3.5f, now.floatValue, 0f);
        assertEquals(3.5f, motion.getValue(), 0f);

        // tilt 1: goal 3 takes the else-if branch at full speed.
        now = engine.call("Wall", "onUpdate", new ScriptValue[] {new ScriptValue(1f)});
        assertEquals(3f, now.floatValue, 0f);
    }

    @Test
    public void elseBranchRunsWhenNoConditionHolds() throws Exception {
        TemplateEngine engine = new TemplateEngine();
        SmoothValue motion = new SmoothValue();
        engine.getRegistry().register("Motion", motion);
        ThemeScripts.register(engine, "Wall", themeScene());

        // tilt 0: goal 1 matches neither branch, so speed 0 keeps the value where it was.
        ScriptValue now = engine.call("Wall", "onUpdate", new ScriptValue[] {new ScriptValue(0f)});
        assertEquals(0f, now.floatValue, 0f);
    }

    @Test
    public void unknownModuleRunsNothing() throws Exception {
        TemplateEngine engine = new TemplateEngine();
        ThemeScripts.register(engine, "Wall", themeScene());
        assertNull(engine.call("Globe", "onUpdate", new ScriptValue[] {new ScriptValue(3f)}));
    }
}
