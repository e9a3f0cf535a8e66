/*
 * Evaluates arithmetic expressions with +, -, *, / and parentheses over numbers, named values and
 * bracketed tokens. The public evaluate splits the text into tokens, reorders them into postfix
 * with a shunting-yard pass, caches that list by expression text, and runs it on a stack. Each
 * token is resolved first: a token starting with '[' goes through the FloatResolver given to that
 * call, then the ValueResolver is asked for a ScriptValue, and the token is parsed as a number
 * only when that returns null. The FloatResolver lives in a field, so it must be set before the
 * private evaluate runs.
 */
package app.script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class ExpressionEvaluator
{
    private static final ArrayList<String> operators;
    private static final ArrayList<String> brackets;
    /**
     * Static, so postfix lists are shared by every instance; keyed by the exact expression text
     * and never cleared here.
     */
    private static Map<String, ArrayList<String>> cache;
    /**
     * Set at the start of each public evaluate call and read by resolveToken.
     */
    private FloatResolver floatResolver;
    private ValueResolver valueResolver;
    
    static {
        operators = new ArrayList<String>(Arrays.asList("+", "-", "*", "/", "(", ")"));
        brackets = new ArrayList<String>(Arrays.asList("[", "]"));
        ExpressionEvaluator.cache = new HashMap<String, ArrayList<String>>();
    }
    
    public ExpressionEvaluator(final ValueResolver valueResolver) {
        this.valueResolver = valueResolver;
    }
    
    /**
     * Each step pushes its result as a string. For "8-3" the postfix is "8 3 -", so right="3", left="8"
     * and n = 8 - 3 = 5.
     */
    private float evaluate(final ArrayList<String> list) {
        final CommandUtils.ItemStack<String> itemStack = new CommandUtils.ItemStack<>();
        for (int size = list.size(), i = 0; i < size; ++i) {
            final String s = list.get(i);
            double n = 0.0;
            // Operand: a value the ValueResolver knows wins over reading the token as a number;
            // Double.valueOf throws NumberFormatException when neither works.
            if (!ExpressionEvaluator.operators.contains(s)) {
                final String resolveToken = this.resolveToken(s);
                final ScriptValue resolve = this.valueResolver.resolve(resolveToken);
                if (resolve != null) {
                    n = resolve.floatValue;
                }
                else {
                    n = Double.valueOf(resolveToken);
                }
            }
            else {
                // Postfix leaves the right operand on top, so it comes off first. Both popped
                // strings are numeric text pushed by earlier steps, yet they go through the same
                // resolution again.
                final String right = itemStack.pop();
                final String left = itemStack.pop();
                final String rightToken = this.resolveToken(right);
                final String leftToken = this.resolveToken(left);
                final ScriptValue rightValue = this.valueResolver.resolve(rightToken);
                final ScriptValue leftValue = this.valueResolver.resolve(leftToken);
                float rightNumber;
                if (rightValue != null) {
                    rightNumber = rightValue.floatValue;
                }
                else {
                    rightNumber = Float.valueOf(rightToken);
                }
                float leftNumber;
                if (leftValue != null) {
                    leftNumber = leftValue.floatValue;
                }
                else {
                    leftNumber = Float.valueOf(leftToken);
                }
                if (s.equals("+")) {
                    n = leftNumber + rightNumber;
                }
                else if (s.equals("-")) {
                    n = leftNumber - rightNumber;
                }
                else if (s.equals("*")) {
                    n = leftNumber * rightNumber;
                }
                else if (s.equals("/")) {
                    n = leftNumber / rightNumber;
                }
            }
            itemStack.push(String.valueOf(n));
        }
        // The last value on the stack is the result: for "2 3 4 * +" the pushes are 2.0, 3.0, 4.0,
        // then 12.0, then 14.0.
        return Float.valueOf(itemStack.pop());
    }
    
    private String resolveToken(final String s) {
        String resolved = s;
        // A '[' token is replaced by the text of its FloatResolver value, so "[a]" resolving to
        // 2.5 becomes "2.5" before the ValueResolver and number parsing see it.
        if (s.charAt(0) == '[') {
            resolved = "" + this.floatResolver.resolve(s);
        }
        return resolved;
    }
    
    /**
     * Shunting-yard conversion: operands go straight to the output, and operators wait on the
     * stack. For "2+3*4" the '*' stays above '+', giving 2 3 4 * +.
     */
    private static ArrayList<String> toPostfix(final ArrayList<String> list) {
        final CommandUtils.ItemStack<String> itemStack = new CommandUtils.ItemStack<>();
        final ArrayList<String> postfix = new ArrayList<String>();
        for (int size = list.size(), i = 0; i < size; ++i) {
            final String s = list.get(i);
            if (!ExpressionEvaluator.operators.contains(s)) {
                postfix.add(s);
            }
            else {
                handleOperator: {
                    // '(' is always pushed, as is any operator met while the stack is empty.
                    if (!s.equals("(") && !itemStack.isEmpty()) {
                        if (s.equals(")")) {
                            // ')' moves operators to the output up to the matching '(' and then
                            // discards that '(' without pushing itself.
                            while (!itemStack.peekLast().equals("(")) {
                                postfix.add(itemStack.pop());
                            }
                            itemStack.pop();
                            break handleOperator;
                        }
                        do {
                            // Pops while the waiting operator binds at least as tightly, which
                            // keeps equal operators left-associative: "8-3-1" becomes 8 3 - 1 -.
                            if (!takesPrecedence(itemStack.peekLast(), s)) {
                                break;
                            }
                            postfix.add(itemStack.pop());
                        } while (!itemStack.isEmpty());
                    }
                    itemStack.push(s);
                }
            }
        }
        // Operators still waiting go to the output after the last token.
        while (!itemStack.isEmpty()) {
            postfix.add(itemStack.pop());
        }
        return postfix;
    }
    
    /**
     * Returns true when top is * or /, or when top is + or - and incoming is not * or /. It returns false
     * for "(", so popping stops there.
     */
    private static boolean takesPrecedence(final String top, final String incoming) {
        return (((top.equals("*") || top.equals("/")) && !incoming.equals("*") && !incoming.equals("/")) || ((top.equals("+") || top.equals("-")) && !incoming.equals("*") && !incoming.equals("/")) || ((top.equals("*") || top.equals("/")) && (incoming.equals("*") || incoming.equals("/"))) || ((top.equals("+") || top.equals("-")) && (incoming.equals("+") || incoming.equals("-"))));
    }
    
    private static ArrayList<String> tokenize(String string) {
        // A leading minus gets a zero in front, so "-3+2" is read as 0-3+2. An empty string throws
        // StringIndexOutOfBoundsException here.
        if (string.charAt(0) == '-') {
            string = "0" + string;
        }
        final char[] charArray = string.toCharArray();
        final int length = charArray.length;
        final String[] array = new String[length];
        for (int charCount = charArray.length, i = 0; i < charCount; ++i) {
            array[i] = String.valueOf(charArray[i]);
        }
        final ArrayList<String> list = new ArrayList<String>();
        String s = "";
        // Operator characters end the current token and stand alone, ']' ends a token and stays
        // attached to it, and every other character, '[' included, is appended; "[a]*2" gives [a],
        // *, 2.
        for (int j = 0; j < length; ++j) {
            if (ExpressionEvaluator.operators.contains(array[j])) {
                if (s != "") {
                    list.add(s);
                }
                list.add(array[j]);
                s = "";
            }
            else if (ExpressionEvaluator.brackets.contains(array[j]) && ExpressionEvaluator.brackets.indexOf(array[j]) % 2 == 1) {
                list.add(s + array[j] + "");
                s = "";
            }
            else {
                s += array[j];
                // The final token has no following operator to flush it, so it is added here.
                if (j == length - 1) {
                    list.add(s);
                }
            }
        }
        return list;
    }
    
    public float evaluate(final String s, final FloatResolver floatResolver) {
        this.floatResolver = floatResolver;
        ArrayList<String> postfix;
        // A cache hit skips tokenizing and conversion; evaluation only reads the list, so reuse
        // leaves it unchanged.
        if ((postfix = ExpressionEvaluator.cache.get(s)) == null) {
            postfix = toPostfix(tokenize(s));
            ExpressionEvaluator.cache.put(s, postfix);
        }
        return this.evaluate(postfix);
    }
    
    /**
     * Returning null tells the evaluator to parse the token as a number instead.
     */
    public interface ValueResolver
    {
        ScriptValue resolve(final String p0);
    }
    
    /**
     * Turns a token starting with '[', bracket included, into a float.
     */
    public interface FloatResolver
    {
        float resolve(final String p0);
    }
}
