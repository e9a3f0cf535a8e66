package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.Command;
import app.script.ExprCallCommand;

/**
 * &lt;Method target model method args types&gt;: like CallMethod, but its result is stored under
 * target as the command's name, so expressions can refer to it as "[target]".
 */
public class MethodCommand {
    public static Command create(XmlPullParser parser, int index) {
        ExprCallCommand cmd = Commands.newCommand(ExprCallCommand.class);
        cmd.objectName = Commands.attr(parser, "model");
        cmd.functionName = Commands.attr(parser, "method");
        cmd.name = Commands.attr(parser, "target");
        cmd.values = Commands.split(Commands.attr(parser, "args"));
        String types = Commands.attr(parser, "types");
        if (types != null) {
            cmd.types = types;
        }
        cmd.index = index;
        return cmd;
    }
}
