package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.Command;
import app.script.ObjectCallCommand;

/**
 * &lt;ExperimentCallMethod target model|modelRef method args&gt;: calls method on the registered
 * object named by model, or on the object whose name the variable modelRef holds; a non-null result
 * goes to target.
 */
public class ExperimentCallMethodCommnad {
    public static Command create(XmlPullParser parser, int index) {
        ObjectCallCommand cmd = Commands.newCommand(ObjectCallCommand.class);
        cmd.objectName = Commands.attr(parser, "model");
        cmd.objectVarName = Commands.attr(parser, "modelRef");
        cmd.functionName = Commands.attr(parser, "method");
        cmd.resultName = Commands.attr(parser, "target");
        cmd.name = cmd.resultName;
        Commands.readArgs(parser, cmd);
        cmd.index = index;
        return cmd;
    }
}
