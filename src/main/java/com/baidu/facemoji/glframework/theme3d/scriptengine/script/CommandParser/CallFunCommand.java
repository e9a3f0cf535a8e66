package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.Command;
import app.script.InvokeCommand;

/**
 * &lt;CallFunc target method args&gt;: calls a script function of any module with the arguments;
 * its result goes to target when target is given.
 */
public class CallFunCommand {
    public static Command create(XmlPullParser parser, int index) {
        InvokeCommand cmd = Commands.newCommand(InvokeCommand.class);
        cmd.objectName = Commands.attr(parser, "model");
        cmd.functionName = Commands.attr(parser, "method");
        cmd.resultName = Commands.attr(parser, "target");
        cmd.name = cmd.resultName;
        Commands.readArgs(parser, cmd);
        cmd.index = index;
        return cmd;
    }
}
