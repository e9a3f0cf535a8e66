/*
 * CLONE (11) command: copies a literal or named value under its name.
 */
package app.script;

public class CloneCommand extends Command {
    public String sourceName;
    public ScriptValue value;

    private CloneCommand() {
        super(11);
    }
}
