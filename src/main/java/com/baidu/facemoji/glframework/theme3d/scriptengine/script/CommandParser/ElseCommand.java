package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.Command;

/**
 * &lt;ELSE&gt;: the engine's command taken whenever no earlier branch matched is
 * app.script.ElseIfCommand.
 */
public class ElseCommand {
    public static Command create(XmlPullParser parser, int index) {
        app.script.ElseIfCommand cmd = Commands.newCommand(app.script.ElseIfCommand.class);
        cmd.index = index;
        return cmd;
    }
}
