package app.keyboard.fix;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Layouts whose letters fill the top row themselves (the Indic scripts' four letter rows), so
 * their letter keyboards get no number row added over them.
 */
public final class LayoutFixes {
    private static final Set<String> FIXED_LAYOUTS = new HashSet<>(Arrays.asList(
            "hindi", "marathi", "nepali", "bengali", "assamese", "gujarati", "punjabi", "odia",
            "kannada", "malayalam", "tamil", "telugu", "sinhala"));

    private LayoutFixes() {
    }

    public static boolean isFixedLayout(String layoutName) {
        return layoutName != null && FIXED_LAYOUTS.contains(layoutName);
    }
}
