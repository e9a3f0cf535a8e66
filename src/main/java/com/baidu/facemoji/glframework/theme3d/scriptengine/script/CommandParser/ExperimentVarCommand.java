package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.Command;

/** &lt;ExperimentVar name type value&gt;: a "var" inside a function body, the same as Var. */
public class ExperimentVarCommand {
    public static Command create(XmlPullParser parser, int index) {
        return VarCommand.create(parser, index);
    }
}
