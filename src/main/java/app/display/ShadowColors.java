/*
 * Supplies shadow color strings by index from a fixed table with keys 0 to 9, filled once in the
 * private constructor. getInstance() lazily creates the one shared instance with double-checked
 * locking, and getColor() reads from its table.
 */
package app.display;

import android.util.SparseArray;

public class ShadowColors {
    /**
     * Volatile so that a thread skipping the lock never sees a partly built instance.
     */
    private static volatile ShadowColors instance;
    private SparseArray<String> colors;

    private ShadowColors() {
        colors = new SparseArray<>();
        colors.put(0, "#5C000000");
        colors.put(1, "#3D000000");
        colors.put(2, "#5C000000");
        colors.put(3, "#6B000000");
        colors.put(4, "#3D000000");
        colors.put(5, "#4D000000");
        colors.put(6, "#6B000000");
        colors.put(7, "#3D000000");
        colors.put(8, "#5C000000");
        colors.put(9, "#7A000000");
    }

    public static ShadowColors getInstance() {
        if (instance == null) {
            synchronized (ShadowColors.class) {
                if (instance == null) {
                    instance = new ShadowColors();
                }
            }
        }
        return instance;
    }

    /**
     * Keys outside 0 to 9 get null from SparseArray.get, not the fallback string below.
     */
    public String getColor(int index) {
        if (colors != null && colors.size() > 0) {
            return colors.get(index);
        }
        return "#5C000000";
    }
}
