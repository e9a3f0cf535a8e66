/*
 * ELSE_IF (7) marker; it extends Command directly and has no condition.
 */
package app.script;

public class ElseIfCommand extends Command {

    private ElseIfCommand() {
        super(7);
    }
}
