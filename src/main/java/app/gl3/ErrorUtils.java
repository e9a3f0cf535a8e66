/*
 * Always throws an Error carrying reason, so a call never returns normally.
 */
package app.gl3;

public class ErrorUtils {
    public static void fail(Object caller, String reason) {
        throw new Error(reason);
    }

}
