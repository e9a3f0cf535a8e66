package property;

/**
 * Reads "key=value" lines, as in a gallery skin's plain "config" file.
 */
public class PropertyParser {

    /** The trimmed value of the first line naming key, or null when no line does. */
    public static String getValue(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        for (String line : text.split("\r?\n")) {
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                return line.substring(eq + 1).trim();
            }
        }
        return null;
    }
}
