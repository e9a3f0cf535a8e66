package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.BlockCommand;
import app.script.Command;

/** &lt;Return target&gt;: ends the function, returning the variable target when one is named. */
public class ReturnCommand {
    public static Command create(XmlPullParser parser, int index) {
        BlockCommand cmd = Commands.newCommand(BlockCommand.class);
        cmd.body = Commands.attr(parser, "target");
        cmd.index = index;
        return cmd;
    }
}
