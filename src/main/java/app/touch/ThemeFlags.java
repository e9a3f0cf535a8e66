/*
 * Single process-wide static flag, false until some code sets it.
 */
package app.touch;

public class ThemeFlags {

    public static boolean enabled = false;
}
