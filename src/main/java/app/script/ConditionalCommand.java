/*
 * Abstract base for commands whose type code comes from the subclass and whose condition is held
 * as a whole and as left operand, operator and right operand.
 */
package app.script;

import java.util.HashSet;
import java.util.Set;

public abstract class ConditionalCommand extends Command {
    public String condition;
    public String leftOperand;
    public String operator;
    public String rightOperand;
    public static final Set comparisonChars;
    
    protected ConditionalCommand(int type) {
        super(type);
    }
    
    static {
        // The raw Set holds boxed Character values, so a contains check with a one-letter String
        // will not match.
        comparisonChars = new HashSet();
        ConditionalCommand.comparisonChars.add('>');
        ConditionalCommand.comparisonChars.add('<');
        ConditionalCommand.comparisonChars.add('=');
        ConditionalCommand.comparisonChars.add('!');
    }
}
