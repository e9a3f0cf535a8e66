/*
 * Command base carrying raw argument strings and a parallel type array.
 */
package app.script;

public class ArgsCommand extends Command {
    public String[] args;
    public String[] argTypes;

    protected ArgsCommand(int type) {
        super(type);
    }
}
