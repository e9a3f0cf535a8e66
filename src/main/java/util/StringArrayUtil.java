/*
 * Set-style operations on String arrays.
 */
package util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class StringArrayUtil {

    /**
     * Returns src's distinct entries in first-seen order minus those in toRemove, e.g. {a,b,a,c}
     * minus {b} gives {a,c}. A null toRemove returns src itself, duplicates included, and a null
     * src gives an empty array. Linear contains makes this quadratic.
     */
    public static String[] subtract(String[] src, String[] toRemove) {
        if (src == null) {
            return new String[0];
        }

        if (toRemove == null) {
            return src;
        }

        LinkedList ll = new LinkedList();

        for (int i = 0; i < src.length; i++) {
            if (!ll.contains(src[i])) {
                ll.add(src[i]);
            }
        }

        for (int i = 0; i < toRemove.length; i++) {
            if (ll.contains(toRemove[i])) {
                ll.remove(toRemove[i]);
            }
        }

        return (String[]) ll.toArray(new String[]{});
    }

    /**
     * Returns the distinct strings present in both arrays, or null if either is null; the order
     * follows HashMap iteration, not the input.
     */
    public static String[] intersect(String[] src, String[] dst) {
        if (src == null || dst == null) {
            return null;
        }

        Map<String, Boolean> hm = new HashMap<String, Boolean>();
        LinkedList ll = new LinkedList();

        for (String s : src) {
            if (!hm.containsKey(s)) {
                hm.put(s, false);
            }
        }

        for (String s : dst) {
            if (hm.containsKey(s)) {
                hm.put(s, true);
            }
        }

        Set<Map.Entry<String, Boolean>> set = hm.entrySet();
        for (Map.Entry<String, Boolean> entry : set) {
            if (entry.getValue().equals(true)) {
                ll.add(entry.getKey());
            }
        }

        return (String[]) ll.toArray(new String[0]);
    }

}
