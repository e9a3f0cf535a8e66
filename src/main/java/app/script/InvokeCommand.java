/*
 * INVOKE (4): call through the function resolver, result saved under resultName.
 */
package app.script;

public class InvokeCommand extends ArgsCommand {
    public String functionName;
    public String objectName;
    public String resultName;

    private InvokeCommand() {
        super(4);
    }
}
