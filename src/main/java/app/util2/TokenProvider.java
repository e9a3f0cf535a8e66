/*
 * Builds a constant token string by replacing one character of a literal and appending fixed
 * pieces.
 */
package app.util2;

public class TokenProvider {

    public static String buildToken() {

        StringBuilder str = new StringBuilder("PLACEHOLDER_KEY_PART_A");

        str.replace(2, 3, "X").append(")").append("PLACEHOLDER_KEY_PART_B").append("^").append("_").append("^");

        return str.toString();
    }

}
