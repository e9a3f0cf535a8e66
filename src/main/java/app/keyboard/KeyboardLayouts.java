/*
 * Answers whether a string exactly matches one of a fixed set of keyboard layout names, kept as
 * keys of a sorted map filled once when the class loads.
 */
package app.keyboard;

import java.util.Map;
import java.util.TreeMap;

public class KeyboardLayouts {

    private static final String[] layouts = new String[]{"QWERTY", "QWERTZ"};

    private static final Map<String, String> layoutMap = new TreeMap<>();

    static {
        for (String layoutName : layouts)
            layoutMap.put(layoutName, layoutName);
    }

    public static boolean isLayoutName(String value) {
        if (layoutMap == null)
            return false;
        if (value == null)
            return false;
        // Lookup uses String ordering, so matching is case-sensitive.
        return layoutMap.get(value) != null;
    }
}
