package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;

import app.script.ArgsCommand;
import app.script.Command;

/**
 * Shared steps of the command parsers: the engine's command classes keep their constructors to
 * themselves, so they are made here by reflection; attribute reading and argument typing are common
 * to all tags.
 */
final class Commands {
    private Commands() {
    }

    static <T extends Command> T newCommand(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    /** The attribute's value, or null when the tag does not have it or leaves it empty. */
    static String attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null || value.isEmpty() ? null : value;
    }

    static String[] split(String list) {
        if (list == null) {
            return null;
        }
        String[] items = list.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    /**
     * Fills a call's arguments from the "args" attribute. A literal gets its type (numbers are
     * float, true and false boolean, quoted text string, null a string without value); any other
     * entry is the name of a variable and keeps an empty type, as the engine expects.
     */
    static void readArgs(XmlPullParser parser, ArgsCommand cmd) {
        String[] args = split(attr(parser, "args"));
        if (args == null) {
            return;
        }
        cmd.args = args;
        cmd.argTypes = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            String arg = args[i].replace("@", "");
            String type = "";
            if (arg.equals("true") || arg.equals("false")) {
                type = "boolean";
            } else if (arg.equals("null")) {
                type = "string";
            } else if (arg.length() >= 2 && arg.startsWith("\"") && arg.endsWith("\"")) {
                type = "string";
                args[i] = arg.substring(1, arg.length() - 1);
            } else if (isNumber(arg)) {
                type = "float";
            }
            cmd.argTypes[i] = type;
        }
    }

    private static boolean isNumber(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
