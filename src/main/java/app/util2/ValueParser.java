package app.util2;

/**
 * Parses attribute values read from skin XML files, falling back to a default when the text is
 * missing or not a number.
 */
public class ValueParser {

    /**
     * "true" and "false" in any case; anything else gives the default.
     */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String text = value.trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * Decimal, or hex with a "0x" / "#" prefix; anything else gives the default.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String text = value.trim();
        try {
            if (text.startsWith("0x") || text.startsWith("0X")) {
                return (int) Long.parseLong(text.substring(2), 16);
            }
            if (text.startsWith("#")) {
                return (int) Long.parseLong(text.substring(1), 16);
            }
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
