package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.Command;
import app.script.ListInvokeCommand;

/**
 * &lt;CallMethod target model method args types&gt;: calls method on the registered object model;
 * each argument is evaluated by its entry in types (object, boolean, string, or an expression).
 */
public class CallMethodCommand {
    public static Command create(XmlPullParser parser, int index) {
        ListInvokeCommand cmd = Commands.newCommand(ListInvokeCommand.class);
        cmd.objectName = Commands.attr(parser, "model");
        cmd.functionName = Commands.attr(parser, "method");
        cmd.resultName = Commands.attr(parser, "target");
        cmd.name = cmd.resultName;
        cmd.values = Commands.split(Commands.attr(parser, "args"));
        String types = Commands.attr(parser, "types");
        if (types != null) {
            cmd.types = types;
        }
        cmd.index = index;
        return cmd;
    }
}
