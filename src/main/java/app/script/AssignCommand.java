/*
 * ASSIGN (2) command holding a target name and expression text.
 */
package app.script;

public class AssignCommand extends Command {
    public String target;
    public String value;

    private AssignCommand() {
        super(2);
    }
}
