/*
 * Rewrites named command references inside expression text into numeric positions, so the engine
 * can later find the referenced command by index. resolveIndexes first stamps every command with
 * its list position and maps names to commands. It then tokenizes ASSIGN values and each
 * LIST_INVOKE or EXPR_CALL argument with splitTokens, replacing each "[name]" token with
 * "[index]". ItemStack is a LinkedList-backed stack the engine uses for its if/else chains.
 */
package app.script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommandUtils {
    // 定义操作符
    private static final ArrayList<String> operators = new ArrayList<>(Arrays.asList(new String[] { "+", "-", "*", "/", "(", ")" }));
    // 定义括号成对儿
    private static final ArrayList<String> brackets = new ArrayList<>(Arrays.asList(new String[] { "[", "]" }));

    public static final class ItemStack<E> {
        LinkedList<E> items = new LinkedList<>();

        public boolean isEmpty() {
            return this.items.isEmpty();
        }

        public E peekLast() {
            return this.items.getLast();
        }

        public E pop() {
            return this.items.removeLast();
        }

        public E push(E item) {
            this.items.add(item);
            return item;
        }
    }

    public static void resolveIndexes(List<Command> commands) {
        Map<String, Command> positions = new HashMap<>();

        for (int i = 0; i < commands.size(); i++) {
            Command cmd = commands.get(i);
            cmd.index = i;

            // Only named commands can be referenced; a repeated name maps to the last command
            // carrying it.
            if (cmd.name != null && !cmd.name.isEmpty()) {
                positions.put(cmd.name, cmd);
            }
        }

        for(int i = 0; i < commands.size(); ++i) {
            Command cmd = commands.get(i);
            if (cmd.type == Command.ASSIGN) {
                AssignCommand assignCommand = (AssignCommand) cmd;
                ArrayList<String> tokens = splitTokens(assignCommand.value);
                for (int j = 0; j < tokens.size(); j++) {
                    String token = tokens.get(j);
                    String optoken = token.substring(0, 1);
                    // A token opening with a bracket is a reference: with command c at position 4,
                    // the value "[c]*2" becomes "[4]*2". replace swaps every copy of the token at
                    // once.
                    if (brackets.contains(optoken)) {
                        String name = token.substring(1, token.length() - 1);
                        // The bracketed name must belong to some command; otherwise the lookup is
                        // null and reading its index throws.
                        Command command = positions.get(name);
                        int commandIndex = command.index;
                        assignCommand.value = assignCommand.value.replace(
                                token, String.format(Locale.ENGLISH, "[%d]", commandIndex)
                        );
                    }
                }
            }
            else if (cmd.type == Command.LIST_INVOKE || cmd.type == Command.EXPR_CALL) {
                ArgumentSpec aos = (ArgumentSpec) cmd;
                if (aos.values != null && aos.values.length > 0) {
                    for (int j = 0; j < aos.values.length; j++) {
                        String arg = aos.values[j];
                        ArrayList<String> tokens = splitTokens(arg);
                        for (int k = 0; k < tokens.size(); k++) {
                            String token = tokens.get(k);
                            String optoken = token.substring(0, 1);
                            if (brackets.contains(optoken)) {
                                String name = token.substring(1, token.length() - 1);
                                Command command = positions.get(name);
                                int commandIndex = command.index;
                                arg = arg.replace(
                                    token, String.format(Locale.ENGLISH, "[%d]", commandIndex)
                                );
                            }
                        }
                        // The rewritten text is written back into the same array slot.
                        aos.values[j] = arg;
                    }
                }
            }
        }

        positions.clear();
    }

    /**
     * Splits text into operator tokens, closed "[...]" reference tokens and runs of other
     * characters, spaces included. For example, "[a]+2" gives "[a]", "+", "2", and empty text
     * gives an empty list.
     */
    private static ArrayList<String> splitTokens(String text) {
        char[] chars = text.toCharArray();
        String[] tokens = new String[chars.length];

        for(int i = 0; i < chars.length; ++i) {
            tokens[i] = String.valueOf(chars[i]);
        }

        ArrayList tokenizedList = new ArrayList();
        String token = "";

        for(int i = 0; i < tokens.length; ++i) {
            if (operators.contains(tokens[i])) {
                // A pending run is flushed before the operator, so "ab+" yields "ab" then "+".
                if (token != "") {
                    tokenizedList.add(token);
                }

                tokenizedList.add(tokens[i]);
                token = "";
            } else if (brackets.contains(tokens[i]) && brackets.indexOf(tokens[i]) % 2 == 1) {
                tokenizedList.add(token + tokens[i]);
                token = "";
            } else {
                token = token + tokens[i];
                // The last run has no terminator, so it is added when the final character is
                // reached.
                if (i == tokens.length - 1) {
                    tokenizedList.add(token);
                }
            }
        }

        return tokenizedList;
    }
}
