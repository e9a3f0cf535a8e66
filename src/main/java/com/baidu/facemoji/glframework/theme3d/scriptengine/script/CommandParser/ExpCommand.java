package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.AssignCommand;
import app.script.Command;

/** &lt;Command target value&gt;: evaluates the expression in value and stores it in target. */
public class ExpCommand {
    public static Command create(XmlPullParser parser, int index) {
        AssignCommand cmd = Commands.newCommand(AssignCommand.class);
        cmd.target = Commands.attr(parser, "target");
        cmd.name = cmd.target;
        cmd.value = parser.getAttributeValue(null, "value");
        cmd.index = index;
        return cmd;
    }
}
