/*
 * IF (6) conditional; the engine pushes a branch entry for it.
 */
package app.script;

public class IfCommand extends ConditionalCommand {

    private IfCommand() {
        super(6);
    }
}
