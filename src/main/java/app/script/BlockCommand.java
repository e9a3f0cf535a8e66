/*
 * Command with type code 12 that carries a block's body text.
 */
package app.script;

public class BlockCommand extends Command {
    public String body;

    protected BlockCommand() {
        super(12);
    }
}
