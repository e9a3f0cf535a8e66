package script.command;

import android.util.Xml;

import app.script.Command;
import app.validation.TemplateEngine;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Test helper: reads a theme script's functions, as the script converter writes them, tag by tag
 * into the engine's commands the way the theme XML parser does, and registers them.
 */
public final class ThemeScripts {
    private static final String PARSERS =
            "com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser.";

    private ThemeScripts() {
    }

    public static void register(TemplateEngine engine, String module, String xml) throws Exception {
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
                commands.clear();
                action = parser.getAttributeValue(null, "action");
                args = parser.getAttributeValue(null, "args");
            } else if (event == XmlPullParser.END_TAG && "Function".equals(parser.getName())) {
                engine.registerFunction(module, action, args, new ArrayList<>(commands));
            }
        }
    }
}
