/*
 * PorterDuff color filter that also stores the color it was built with, so callers can read it
 * back through getColor.
 */
package ui.tint;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class TintColorFilter extends PorterDuffColorFilter {

    private int color;

    public TintColorFilter(int color, PorterDuff.Mode mode) {
        super(color, mode);
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
