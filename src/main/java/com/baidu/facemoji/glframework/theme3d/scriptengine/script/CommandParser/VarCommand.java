package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.Command;
import app.script.ScriptValue;
import app.script.SetVarCommand;

/** &lt;Var name type value&gt;: sets a variable to a typed value when the function runs. */
public class VarCommand {
    public static Command create(XmlPullParser parser, int index) {
        SetVarCommand cmd = Commands.newCommand(SetVarCommand.class);
        cmd.name = Commands.attr(parser, "name");
        String type = Commands.attr(parser, "type");
        // A variable declared without a type starts as the float 0.
        cmd.value = new ScriptValue(type == null ? "float" : type,
                type == null ? "0" : parser.getAttributeValue(null, "value"));
        cmd.index = index;
        return cmd;
    }
}
