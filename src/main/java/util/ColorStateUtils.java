/*
 * Builds ColorStateList objects for the plain, pressed, pressed-and-disabled and selected cases,
 * and changes the alpha of a StateListDrawable. A ColorStateList uses the color of the first state
 * spec that the view's state satisfies, so each builder puts its specific specs before the empty
 * spec, which matches any state.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

public class ColorStateUtils {

    public static ColorStateList solidColorStateList(int normalColor) {
        int[] colors = new int[]{normalColor};
        int[][] state = new int[][]{
                new int[0]
        };
        return new ColorStateList(state, colors);
    }

    public static ColorStateList pressedColorStateList(int normalColor, int pressedColor) {
        int[] colors = new int[]{pressedColor, normalColor};
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[0]
        };
        return new ColorStateList(state, colors);
    }

    /**
     * Order settles the overlaps. A pressed but disabled view fails the first spec, which requires
     * enabled, so it gets disabledColor from the second. An enabled view that is not pressed falls
     * through to normalColor.
     */
    public static ColorStateList pressedDisabledColorStateList(int normalColor, int pressedColor, int disabledColor) {
        int[] colors = new int[]{pressedColor, disabledColor, normalColor};
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[0],
        };
        return new ColorStateList(state, colors);
    }

    /**
     * The two specs cover every state between them, so no fallback entry is needed.
     */
    public static ColorStateList selectedColorStateList(int selectedColor, int normalColor) {
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_selected},
        };
        int[] colors = new int[]{selectedColor, normalColor};
        return new ColorStateList(state, colors);
    }

    public static void setDrawableAlpha(StateListDrawable stateListDrawable, int alpha) {
        if (stateListDrawable == null) {
            return;
        }
        // Before Lollipop the alpha goes on the whole container; from Lollipop on only the
        // drawable for the current state is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            stateListDrawable.setAlpha(alpha);
        } else {
            Drawable currentStateDrawable = stateListDrawable.getCurrent();
            if (currentStateDrawable == null) {
                return;
            }
            int[] state = currentStateDrawable.getState();
            // Only a child whose state is exactly the single pressed attribute is skipped; a
            // pressed child that also carries other states still gets the new alpha.
            if (state != null && state.length == 1 && state[0] == android.R.attr.state_pressed) {
                // 仅处于按下状态时，不修改alpha
                return;
            }
            currentStateDrawable.setAlpha(alpha);
        }
    }
}
