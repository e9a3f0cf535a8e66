package script.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Xml;

import app.script.Command;
import app.script.ScriptValue;
import app.script3.SmoothValue;
import app.validation.TemplateEngine;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * A theme script's function, as the script converter writes it, read tag by tag into the engine's
 * commands the way the theme XML parser does, then run by the engine against a scripted object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeScriptRunTest {
    private static final String PARSERS =
            "com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser.";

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

    private static void register(TemplateEngine engine, String module, String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        List<Command> commands = new ArrayList<>();
        String action = null;
        String args = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && CommandKeywords.keywords.contains(parser.getName())) {
                Class<?> type = Class.forName(PARSERS + CommandKeywords.commandClasses.get(parser.getName()));
                commands.add((Command) type.getMethod("create", XmlPullParser.class, Integer.TYPE)
                        .invoke(null, parser, commands.size()));
            } else if (event == XmlPullParser.START_TAG && "Function".equals(parser.getName())) {
                action = parser.getAttributeValue(null, "action");
                args = parser.getAttributeValue(null, "args");
            } else if (event == XmlPullParser.END_TAG && "Function".equals(parser.getName())) {
                engine.registerFunction(module, action, args, new ArrayList<>(commands));
            }
        }
    }

    @Test
    public void scriptValuesDriveTheEffect() throws Exception {
        TemplateEngine engine = new TemplateEngine();
        SmoothValue motion = new SmoothValue();
        engine.getRegistry().register("Motion", motion);
        register(engine, "Wall", FOLLOW);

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
        register(engine, "Wall", FOLLOW);

        // tilt 0: goal 1 matches neither branch, so speed 0 keeps the value where it was.
        ScriptValue now = engine.call("Wall", "onUpdate", new ScriptValue[] {new ScriptValue(0f)});
        assertEquals(0f, now.floatValue, 0f);
    }

    @Test
    public void unknownModuleRunsNothing() throws Exception {
        TemplateEngine engine = new TemplateEngine();
        register(engine, "Wall", FOLLOW);
        assertNull(engine.call("Globe", "onUpdate", new ScriptValue[] {new ScriptValue(3f)}));
    }
}
