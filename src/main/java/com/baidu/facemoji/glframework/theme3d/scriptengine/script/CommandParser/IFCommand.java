package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.Command;
import app.script.ConditionalCommand;
import app.script.IfCommand;

/**
 * &lt;IF judge&gt;: opens a branch. The judge is a variable name ("flag"), a negated one ("!flag"),
 * or two operands around a comparison ("a&gt;=b").
 */
public class IFCommand {
    public static Command create(XmlPullParser parser, int index) {
        IfCommand cmd = Commands.newCommand(IfCommand.class);
        readJudge(parser, cmd);
        cmd.index = index;
        return cmd;
    }

    /** Splits the judge at its first run of comparison characters. */
    static void readJudge(XmlPullParser parser, ConditionalCommand cmd) {
        String judge = parser.getAttributeValue(null, "judge");
        judge = judge == null ? "" : judge.replace(" ", "");
        cmd.condition = judge;
        int start = 0;
        while (start < judge.length() && !ConditionalCommand.comparisonChars.contains(judge.charAt(start))) {
            start++;
        }
        int end = start;
        while (end < judge.length() && ConditionalCommand.comparisonChars.contains(judge.charAt(end))) {
            end++;
        }
        cmd.operator = judge.substring(start, end);
        cmd.leftOperand = judge.substring(0, start);
        cmd.rightOperand = judge.substring(end);
    }
}
