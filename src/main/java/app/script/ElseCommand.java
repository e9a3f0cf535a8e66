/*
 * ELSE (8) command; as a conditional it carries its own condition.
 */
package app.script;

public class ElseCommand extends ConditionalCommand {
    private ElseCommand() {
        super(8);
    }
}
