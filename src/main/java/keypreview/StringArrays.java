package keypreview;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Splits comma-separated specs, as in a key's more keys; a backslash keeps the next character
 * (so "\," is a comma inside one spec).
 */
public final class StringArrays {
    private StringArrays() {
    }

    /** The specs of text, or null for empty text. */
    public static String[] splitArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        final ArrayList<String> parts = new ArrayList<>();
        final StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                current.append(c).append(text.charAt(++i));
            } else if (c == ',') {
                if (current.length() > 0) {
                    parts.add(current.toString());
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            parts.add(current.toString());
        }
        return parts.isEmpty() ? null : parts.toArray(new String[0]);
    }
}
