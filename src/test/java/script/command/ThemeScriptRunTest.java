package script.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.script.ScriptValue;
import app.script3.SmoothValue;
import app.validation.TemplateEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A theme script's function, as the script converter writes it, read into the engine's commands
 * and run by the engine against a scripted object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeScriptRunTest {
    private static final String FOLLOW =
            "<Function action=\"onUpdate\" args=\"tilt\">"
            + "<Command target=\"goal\" value=\"tilt*2+1\" />"
            + "<IF judge=\"goal &gt; 5\" />"
            + "<Var name=\"speed\" type=\"float\" value=\"0.5\"/>"
            + "<ELSEIF judge=\"goal==3\" />"
            + "<Var name=\"speed\" type=\"float\" value=\"1\"/>"
            + "<ELSE/>"
            + "<Var name=\"speed\" type=\"float\" value=\"0\"/>"
            + "<ENDIF/>"
            + "<ExperimentCallMethod model=\"Motion\" method=\"setSpeed\" args=\"speed\"/>"
            + "<ExperimentCallMethod model=\"Motion\" method=\"setTargetValue\" args=\"goal\"/>"
            + "<ExperimentCallMethod model=\"Motion\" method=\"step\"/>"
            + "<ExperimentCallMethod target=\"now\" model=\"Motion\" method=\"getValue\"/>"
            + "<Return target=\"now\"/>"
            + "</Function>";

    @Test
    public void scriptValuesDriveTheEffect() throws Exception {
        TemplateEngine engine = new TemplateEngine();
        SmoothValue motion = new SmoothValue();
        engine.getRegistry().register("Motion", motion);
        ThemeScripts.register(engine, "Wall", FOLLOW);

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
        ThemeScripts.register(engine, "Wall", FOLLOW);

        // tilt 0: goal 1 matches neither branch, so speed 0 keeps the value where it was.
        ScriptValue now = engine.call("Wall", "onUpdate", new ScriptValue[] {new ScriptValue(0f)});
        assertEquals(0f, now.floatValue, 0f);
    }

    @Test
    public void unknownModuleRunsNothing() throws Exception {
        TemplateEngine engine = new TemplateEngine();
        ThemeScripts.register(engine, "Wall", FOLLOW);
        assertNull(engine.call("Globe", "onUpdate", new ScriptValue[] {new ScriptValue(3f)}));
    }
}
