/*
 * Builds the command that closes an IF block, tagged with its position in the script through
 * index.
 */
package com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import app.script.Command;

/** &lt;ENDIF&gt;: closes the innermost branch. */
public class EndIfCommand extends Command {
    /**
     * Private, so instances come only from create.
     */
    private EndIfCommand() {
        super(Command.END_IF);
    }

    public static Command create(XmlPullParser parser, int index) {
        EndIfCommand cmd = new EndIfCommand();
        cmd.index = index;
        return cmd;
    }
}
