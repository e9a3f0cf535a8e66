/*
 * Interprets a command list in order, keeping named ScriptValue variables and calling out to a
 * host registry or a function resolver. run walks the list: executeCommand does a command's work
 * only while the state is EXEC, then updateBranchState moves the if/else stack and the state. An
 * executed BLOCK ends the run with its value. Numeric text goes to ExpressionEvaluator, whose
 * "[n]" references re-run command n and read the float it stored.
 */
package app.script;

import android.text.TextUtils;

import app.validation.FunctionCall;
import app.validation.FunctionRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptEngine {
    private static enum ExecState
    {
        STATE_UNKOWN,
        STATE_EXEC,
        STATE_IGNORE,
    }

    /**
     * Non-null only for an executed BLOCK; run stops on any non-null result, even one whose value
     * is null.
     */
    class ExecResult
    {
        ScriptValue value;

        ExecResult() {
            value = null;
        }
    }

    /**
     * Used only by INVOKE; the other call commands go through FunctionRegistry.invoke.
     */
    public interface FunctionResolver
    {
        ScriptValue call(String objName, String func, ScriptValue[] vals);
    }

    /**
     * One entry per open if chain: active tells whether the chain sits in running code, taken
     * whether one of its branches already ran.
     */
    private class BranchFlags
    {
        public boolean active; // 是否是活动分支
        public boolean taken;  // 条件是否满足
    }

    /**
     * Lookups try this caller-supplied map first; writes reach it only for keys it already holds.
     */
    private Map<String, ScriptValue> externals; // 外部数据集合
    private Map<String, ScriptValue> variables; // 内部数据集合
    private CommandUtils.ItemStack<BranchFlags> branchStack; // 分组情况
    private ExecState state;        // 当前的执行状态
    private FunctionResolver functions;
    private FunctionRegistry host;
    private ExpressionEvaluator.FloatResolver numberSolver;
    private ExpressionEvaluator.ValueResolver valueSolver;
    private ExpressionEvaluator expressionEvaluator;
    private List<Command> commands;
    public ScriptEngine(FunctionRegistry host, FunctionResolver functions) {
        this.branchStack = new CommandUtils.ItemStack<>();
        this.state = ExecState.STATE_UNKOWN;
        this.variables = new HashMap<>();

        this.host = host;
        this.functions = functions;
        // Resolves "[n]" by re-running command n through executeAssign, which casts it to
        // ExprCallCommand, so its host call repeats on every evaluation. It returns the float
        // stored under that command's name, or 0 if there is none.
        this.numberSolver = new ExpressionEvaluator.FloatResolver() {
            @Override
            public float resolve(String p) {
                Command cmd = ScriptEngine.this.commandAt(p);
                ScriptEngine.this.executeAssign(cmd);
                return cmd == null ? 0.0f : ScriptEngine.this.getFloat(cmd.name);
            }
        };
        this.valueSolver = new ExpressionEvaluator.ValueResolver() {
            @Override
            public ScriptValue resolve(String s) {
                return ScriptEngine.this.findVariable(s);
            }
        };
        this.expressionEvaluator = new ExpressionEvaluator(this.valueSolver);
    }

    /**
     * Arguments come from resolveArgs and the call goes to the FunctionResolver.
     */
    private ScriptValue executeInvoke(InvokeCommand cmd) {
        ScriptValue[] args = resolveArgs(cmd);
        return this.functions.call(cmd.objectName, cmd.functionName, args);
    }

    /**
     * Builds one argument per value by its listed type, calls the host, and stores a non-null
     * result under the command's own name, where numberSolver reads it back. Object positions with
     * no matching variable pass null; boolean and string positions fall back to the literal text.
     */
    private void executeAssign(Command cmd) {
        ExprCallCommand varCmd = (ExprCallCommand) cmd;
        ScriptValue[] someArgs = null;

        if (varCmd.values != null) {
            someArgs = new ScriptValue[varCmd.values.length];
            for (int i = 0; i < varCmd.values.length; ++i) {

                if (varCmd.isObjectAt(i)) {
                    someArgs[i] = findVariable(varCmd.values[i]);
                }
                else if (varCmd.isBooleanAt(i)) {
                    ScriptValue value = findVariable(varCmd.values[i]);
                    if (value == null) {
                        // Boolean.valueOf is true only for "true" in any case, so "1" gives false.
                        value = new ScriptValue(Boolean.valueOf(varCmd.values[i]).booleanValue());
                    }
                    someArgs[i] = value;
                }
                else if (varCmd.isStringAt(i)) {
                    ScriptValue value = findVariable(varCmd.values[i]);
                    if (value == null) {
                        value = new ScriptValue(varCmd.values[i]);
                    }
                    someArgs[i] = value;
                } else {
                    // Untyped positions are numeric expressions; "[4]*2" runs command 4 and
                    // doubles its stored float.
                    someArgs[i] = new ScriptValue(this.expressionEvaluator.evaluate(varCmd.values[i], numberSolver));
                }
            }
        }

        ScriptValue result = host.invoke(varCmd.objectName, varCmd.functionName, someArgs);
        if (result != null) putVariable(varCmd.name, result);
    }

    /**
     * Follows the same argument rules as executeAssign, with two differences: a type list of
     * exactly "string" passes the first value as a literal without lookup, and the result goes
     * under resultName.
     */
    private void executeListInvoke(ListInvokeCommand cmd) {
        int count = 0;
        ScriptValue[] someArgs = null;
        if (cmd.values != null && cmd.values.length > 0) {
            count = cmd.values.length;
            someArgs = new ScriptValue[count];
        }

        if (cmd.isStringType()) {
            someArgs[0] = new ScriptValue(cmd.values[0]);
        }
        else if (cmd.values != null && count > 0) {
            // 填充调用参数
            for (int i = 0; i < count; ++i) {
                // 参数是个对象
                if (cmd.isObjectAt(i)) {
                    someArgs[i] = findVariable(cmd.values[i]);
                }
                // 参数是个布尔变量
                else if (cmd.isBooleanAt(i)) {
                    ScriptValue value = findVariable(cmd.values[i]);
                    if (value == null) {
                        value = new ScriptValue(Boolean.valueOf(cmd.values[i]).booleanValue());
                    }
                    someArgs[i] = value;
                }
                // 参数是个字符串常量
                else if (cmd.isStringAt(i)) {
                    ScriptValue value = findVariable(cmd.values[i]);
                    if (value == null) {
                        value = new ScriptValue(cmd.values[i]);
                    }
                    someArgs[i] = value;
                }
                // 其它参数类型
                else {
                    someArgs[i] = new ScriptValue(this.expressionEvaluator.evaluate(cmd.values[i], numberSolver));
                }
            }
        }

        // 调用函数
        ScriptValue result = host.invoke(cmd.objectName, cmd.functionName, someArgs);

        // 保存运算结果
        if (cmd.resultName != null && result != null) {
            putVariable(cmd.resultName, result);
        }
    }

    /**
     * With no fixed objectName, the target name is the stringValue of the variable objectVarName,
     * which must exist.
     */
    private void executeObjectCall(Command cmd) {
        ObjectCallCommand objCmd = (ObjectCallCommand) cmd;
        ScriptValue[] params = resolveArgs(objCmd);
        String objectName = objCmd.objectName;

        if (objectName == null) {
            ScriptValue value = findVariable(objCmd.objectVarName);
            objectName = value.stringValue;
        }

        ScriptValue result = host.invoke(objectName, objCmd.functionName, params);
        if (result != null) {
            putVariable(objCmd.resultName, result);
        }
    }

    /**
     * Reads the index from a "[n]" reference as written by resolveIndexes: one to four digits
     * between the first and last characters. "[305]" has length 5 and gives 3*100+0*10+5 = 305;
     * any other length falls back to command 0.
     */
    private Command commandAt(String reference) {
        int position;

        // 抽取索引值，并转成十进制
        if (reference.length() == 3) {
            position = reference.charAt(1) - 48;
        } else if (reference.length() == 4) {
            position = (reference.charAt(1) - 48) * 10 + (reference.charAt(2) - 48);
        } else if (reference.length() == 5) {
            position = (reference.charAt(1) - 48) * 100 + (reference.charAt(2) - 48) * 10 + (reference.charAt(3) - 48);
        } else if (reference.length() == 6) {
            position = (reference.charAt(1) - 48) * 1000 + (reference.charAt(2) - 48) * 100
                    + (reference.charAt(3) - 48) * 10 + (reference.charAt(4) - 48);
        } else {
            position = 0;
        }

        return commands.get(position);
    }

    /**
     * An external key mapped to null falls through to the internal map; the result is null when
     * neither map holds the name.
     */
    private ScriptValue findVariable(String name) {
        ScriptValue value = this.externals != null ? this.externals.get(name) : null;
        return value == null ? this.variables.get(name) : value;
    }

    /**
     * Changes an existing value object in place, so every map entry or command holding it sees the
     * new number. Only an unknown name gets a new value, which the caller must store.
     */
    private ScriptValue setNumber(String name, float number) {
        ScriptValue value = findVariable(name);
        if (value == null) {
            value = new ScriptValue(number);
        }
        value.floatValue = number;
        return value;
    }

    /**
     * Without an operator, the condition names a variable whose boolValue is the result. With one,
     * a leading "!" negates the variable named once every "!" is removed, ignoring the operands;
     * otherwise the operands are compared.
     */
    private boolean evaluateCondition(ConditionalCommand cmd) {
        if (cmd.operator == null || cmd.operator.isEmpty()) {
            return isTrue(cmd.condition);
        } else {
            String var = cmd.condition.substring(0, 1);
            if (var.equals("!")) {
                return !isTrue(cmd.condition.replace("!", ""));
            }
            return compareValues(cmd.operator, cmd.leftOperand, cmd.rightOperand);
        }
    }

    /**
     * An unknown name leaves sv null, and reading boolValue then throws.
     */
    private boolean isTrue(String name) {
        ScriptValue sv = findVariable(name);
        return sv.boolValue;
    }

    /**
     * An operand that names no variable is parsed as a float, which throws for other text; "score"
     * against "10" compares the variable score with 10.0. Types 0 or 2 on both sides compare
     * numerically, type 4 on both sides compares text, and any other mix gives false.
     */
    private boolean compareValues(String operator, String left, String right) {
        ScriptValue leftValue = findVariable(left);
        ScriptValue rightValue = findVariable(right);

        if (leftValue == null) {
            leftValue = new ScriptValue(Float.valueOf(left).floatValue());
        }

        if (rightValue == null) {
            rightValue = new ScriptValue(Float.valueOf(right).floatValue());
        }

        if ((leftValue.type == 2 || leftValue.type == 0) && (rightValue.type == 2 || rightValue.type == 0)) {
            return compareOperator(operator, leftValue, rightValue);
        }

        if (leftValue.type == 4 && rightValue.type == 4) {
            return compareEquality(operator, leftValue, rightValue);
        }

        return false;
    }

    private boolean compareOperator(String operator, ScriptValue left, ScriptValue right) {
        if (operator.equals(">")) {
            return (left.floatValue > right.floatValue);
        }

        if (operator.equals("<")) {
            return (left.floatValue < right.floatValue);
        }

        // Printed forms are compared, so 0.0 and -0.0 differ while NaN equals NaN.
        if (operator.equals("==")) {
            return (left.floatValue + "").equals(right.floatValue + "");
        }

        // Both spellings are accepted (<= or =<, >= or =>). != and <> are one test, && and || read
        // boolValue, and an unknown operator gives false.
        if (!operator.equals("<=") && !operator.equals("=<")) {
            if (!operator.equals(">=") && !operator.equals("=>")) {
                if (operator.equals("!=")) {
                    return left.floatValue != right.floatValue;
                }

                if (operator.equals("<>")) {
                    return left.floatValue != right.floatValue;
                }

                if (operator.equals("&&")) {
                    return (left.boolValue && right.boolValue);
                }

                if (operator.equals("||")) {
                    return (left.boolValue || right.boolValue);
                }
            } else {
                return (left.floatValue >= right.floatValue);
            }
        } else {
            return (left.floatValue <= right.floatValue);
        }

        return false;
    }

    /**
     * Any operator other than == returns the negated match, so even < means not equal.
     */
    private boolean compareEquality(String operator, ScriptValue left, ScriptValue right){
        boolean bool = left.stringValue.equals(right.stringValue);
        return (operator.equals("==")) ? bool : (!bool);
    }

    /**
     * Called after every command, run or skipped, so markers inside skipped code still keep the
     * stack balanced. IF pushes an entry, ELSE and ELSE_IF replace the top one, and END_IF pops it
     * and restores the state from its active flag.
     */
    private void updateBranchState(Command cmd) {
        if (cmd.type == Command.IF) {
            IfCommand ifC = (IfCommand) cmd;
            BranchFlags flags;
            if (branchStack.isEmpty()) {
                flags = new BranchFlags();
                flags.active = true;
                flags.taken = evaluateCondition(ifC);
                state = flags.taken ? ScriptEngine.ExecState.STATE_EXEC : ScriptEngine.ExecState.STATE_IGNORE;
            }
            else {
                // Nested if: its branch is active only if the enclosing branch is running.
                BranchFlags top = branchStack.pop();
                flags = new BranchFlags();
                flags.active = state == ScriptEngine.ExecState.STATE_EXEC;

                if (flags.active) {
                    flags.taken = evaluateCondition(ifC);
                    state = flags.taken ? ScriptEngine.ExecState.STATE_EXEC : ScriptEngine.ExecState.STATE_IGNORE;
                }
                else {
                    flags.taken = false;
                    // A nested if in skipped code is not evaluated, so its condition variables
                    // need not exist.
                    state = ScriptEngine.ExecState.STATE_IGNORE;
                }

                // 外层分支放回，再压入新的分支
                branchStack.push(top);
                branchStack.push(flags);
                return;
            }

            branchStack.push(flags);
        } else if (cmd.type == Command.ELSE) {
            if (branchStack.isEmpty()) return;

            ElseCommand elseCommand = (ElseCommand)cmd;
            BranchFlags top = branchStack.pop();
            BranchFlags value = new BranchFlags();

            // An empty stack after the pop means this chain is outermost and always active;
            // otherwise the new entry keeps the chain's active flag.
            if (branchStack.isEmpty()) {
                value.active = true;
            } else {
                value.active = top.active;
            }

            if (value.active) {
                // Once any branch has run, taken stays true, so later else and else-if branches of
                // the chain are skipped.
                if (top.taken) {
                    state = ScriptEngine.ExecState.STATE_IGNORE;
                    value.taken = true;
                } else {
                    // An else is a conditional here and runs only if its own condition holds.
                    value.taken = evaluateCondition(elseCommand);
                    state = value.taken ? ScriptEngine.ExecState.STATE_EXEC : ScriptEngine.ExecState.STATE_IGNORE;
                }
            } else {
                value.taken = false;
                state = ScriptEngine.ExecState.STATE_IGNORE;
            }

            branchStack.push(value);
        } else if (cmd.type == Command.ELSE_IF) {
            if (branchStack.isEmpty()) return;

            ElseIfCommand elseIfCommand = (ElseIfCommand)cmd;
            BranchFlags top = branchStack.pop();
            BranchFlags value = new BranchFlags();

            if (branchStack.isEmpty()) {
                value.active = true;
            } else {
                value.active = top.active;
            }

            // An active else-if with no taken branch before it runs without testing a condition
            // and marks the chain taken.
            if (value.active && !top.taken) {
                boolean bool = true;
                value.taken = bool;
                state = bool ? ScriptEngine.ExecState.STATE_EXEC : ScriptEngine.ExecState.STATE_IGNORE;
            } else {
                value.taken = false;
                state = ScriptEngine.ExecState.STATE_IGNORE;
            }

            branchStack.push(value);
        } else if (cmd.type == Command.END_IF) {
            if (!branchStack.isEmpty()) {
                BranchFlags top = branchStack.pop();
                // After the outermost end-if, active is always true, so execution resumes.
                state = top.active ? ScriptEngine.ExecState.STATE_EXEC : ScriptEngine.ExecState.STATE_IGNORE;
            }
        }
    }

    /**
     * argTypes must match args in length. An untyped entry is a variable name, with "@" and spaces
     * stripped, that must resolve or IllegalArgumentException is thrown. A typed entry becomes a
     * literal of that type with "@" stripped. Null args give null.
     */
    private ScriptValue[] resolveArgs(ArgsCommand cmd) {
        ScriptValue[] someArgs = null;

        if (cmd.args != null) {
            someArgs = new ScriptValue[cmd.args.length];

            for (int i = 0; i < cmd.args.length; ++i) {
                if (cmd.argTypes[i].isEmpty()) {
                    someArgs[i] = findVariable(cmd.args[i].replace("@", "").replaceAll(" ", ""));

                    if (someArgs[i] == null) {
                        throw new IllegalArgumentException("Argument not found about" + cmd.args[i]);
                    }

                    // 按名称引用的值：先找变量，再找全局函数
                    if (someArgs[i].type == 7) {
                        ScriptValue value = findVariable(someArgs[i].stringValue);
                        if (value == null) {
                            FunctionCall f = host.find(someArgs[i].stringValue);
                            if (f != null) value = new ScriptValue(3, f);
                        }
                        // With neither a variable nor a host function of that name, the argument
                        // is null.
                        someArgs[i] = value;
                    }
                } else {
                    // 指定类型的字面量参数，"null" 表示空值
                    String literal = cmd.args[i].replace("@", "");
                    String type = cmd.argTypes[i];
                    someArgs[i] = new ScriptValue(type, literal.equals("null") ? null : literal);
                }
            }
        }

        return someArgs;
    }

    /**
     * New names go to the internal map; external keys are overwritten in the caller's own map,
     * since setVariables keeps the reference.
     */
    private void putVariable(String name, ScriptValue value) {
        Map c = externals != null && externals.containsKey(name) ? externals : variables;
        c.put(name, value);
    }

    // 运行代码
    public ScriptValue run() {
        // Each run resets the state and open branches but keeps internal variables from earlier
        // runs; commands is set only by init, which must come first.
        state = ExecState.STATE_EXEC;
        branchStack = new CommandUtils.ItemStack<>();

        int count = commands.size();
        for(int i = 0; i < count; ++i) {
            Command cmd = commands.get(i);
            ExecResult result = executeCommand(cmd);
            if (result != null) {
                return result.value;
            }
        }

        return null;
    }

    /**
     * Protected so LoggingScriptEngine can record each command first. IF, ELSE, ELSE_IF and END_IF
     * do no work here, only in updateBranchState.
     */
    protected ExecResult executeCommand(Command cmd)
    {
        ExecResult result = null;

        if (this.state == ExecState.STATE_EXEC)
        {
            if (cmd.type == Command.LIST_INVOKE)
                executeListInvoke((ListInvokeCommand)cmd);
            else if (cmd.type == Command.OBJECT_CALL)
                executeObjectCall(cmd);
            else if (cmd.type == Command.ASSIGN) {
                AssignCommand assign = (AssignCommand)cmd;
                ScriptValue value = findVariable(assign.target);
                // 布尔类型的变量直接赋值
                if ((value != null) && (value.type == 1)) {
                    value.boolValue = Boolean.parseBoolean(assign.value);
                } else {
                    // setNumber reuses an existing value object, so a target first stored by
                    // ASSIGN_VAR also changes that command's own value.
                    float number = this.expressionEvaluator.evaluate(assign.value, this.numberSolver);
                    value = setNumber(assign.target, number);
                }

                putVariable(assign.target, value);
            }
            else if (cmd.type == Command.ASSIGN_VAR) {
                SetVarCommand setVar = (SetVarCommand)cmd;
                // The command's own object is stored, not a copy, so in-place updates to it carry
                // into later runs.
                ScriptValue value = ((SetVarCommand) cmd).value;
                putVariable(setVar.name, value);
            }
            else if (cmd.type == Command.CLONE) {
                CloneCommand clone = (CloneCommand)cmd;
                // A literal value wins over sourceName; a named source must exist.
                ScriptValue src = clone.value != null ? clone.value : findVariable(clone.sourceName);
                ScriptValue dst = (ScriptValue)src.clone();
                putVariable(clone.name, dst);
            }
            else if (cmd.type == Command.INVOKE) {
                InvokeCommand invoke = (InvokeCommand)cmd;
                ScriptValue r = executeInvoke(invoke);
                if ((r != null) && (!TextUtils.isEmpty(invoke.resultName))) {
                    putVariable(invoke.resultName, r);
                }
            }
            else if (cmd.type == Command.BLOCK) {
                // Created before body is checked, so a BLOCK stops the run even when it yields
                // null.
                result = new ExecResult();
                BlockCommand block = (BlockCommand)cmd;
                if (!TextUtils.isEmpty(block.body)) {
                    result.value = findVariable(block.body);
                }
            }
        }

        updateBranchState(cmd);

        return result;
    }

    // ------------------------------------------------------------------------------------------

    public float getFloat(String name) {
        // Unknown names read as 0, which numberSolver relies on.
        ScriptValue imgView = this.findVariable(name);
        return imgView != null?imgView.floatValue:0.0F;
    }

    public void init(String objectName, String functionName, List<Command> commands) {
        this.commands = commands;
    }

    public void setVariables(Map<String, ScriptValue> values) {
        // Kept by reference, so writes to existing keys appear in the caller's map.
        this.externals = values;
    }

    public void setVariable(String name, ScriptValue value) {
        this.putVariable(name, value);
    }
}
