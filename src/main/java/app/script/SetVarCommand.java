/*
 * Command with type code 1 holding the ScriptValue to assign; only this class can construct it.
 */
package app.script;

public class SetVarCommand
extends Command {
    public ScriptValue value;

    private SetVarCommand() {
        super(1);
    }
}
