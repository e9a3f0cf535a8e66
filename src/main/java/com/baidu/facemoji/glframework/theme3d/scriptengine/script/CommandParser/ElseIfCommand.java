package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.Command;

/**
 * &lt;ELSEIF judge&gt;: the engine's command that evaluates a condition after an unmatched branch
 * is app.script.ElseCommand.
 */
public class ElseIfCommand {
    public static Command create(XmlPullParser parser, int index) {
        app.script.ElseCommand cmd = Commands.newCommand(app.script.ElseCommand.class);
        IFCommand.readJudge(parser, cmd);
        cmd.index = index;
        return cmd;
    }
}
