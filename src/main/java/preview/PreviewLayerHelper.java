/*
 * Keeps at most one mark on a DrawingPreviewPlacerView through setAnimatedDrawable. Each new mark
 * replaces the previous one, and null clears it. updateTracker marks a key's bounds and updateRow
 * a band across the keyboard width. Both draw through mark, which does nothing while disabled or
 * without a placer.
 */
package preview;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.baidu.simeji.theme.ThemeConfig;

import keypreview.KeyPosition;

/**
 * Marks on the preview layer over the keyboard: the long-pressed key, and a row of keys while it
 * is shown (the number row), in the theme's key colour at half opacity.
 */
public class PreviewLayerHelper {
    private DrawingPreviewPlacerView placer;
    private boolean enabled = true;
    private int color = Color.WHITE;

    /** The keyboard view's attributes hold nothing for this layer. */
    public PreviewLayerHelper(TypedArray mainKeyboardViewAttrs) {
    }

    public void setPreviewPlacer(DrawingPreviewPlacerView placer) {
        // Switching placers clears the mark on the old one; setting the same placer again keeps
        // its mark.
        if (this.placer != null && this.placer != placer) {
            this.placer.setAnimatedDrawable(null);
        }
        this.placer = placer;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling clears the current mark; enabling again draws nothing until the next update.
        if (!enabled && placer != null) {
            placer.setAnimatedDrawable(null);
        }
    }

    public void setTheme(ThemeConfig theme) {
        color = theme.getColor("keyboard", "key_color");
    }

    public void updateTracker(PointerTracker tracker) {
        final Key key = tracker.getKey();
        // With no key under the tracker, the existing mark stays as it is.
        if (key == null) {
            return;
        }
        mark(key.getX(), key.getY(), key.getX() + key.getWidth(), key.getY() + key.getHeight());
    }

    public void updateRow(KeyPosition row, boolean show) {
        if (!show || row == null) {
            if (placer != null) {
                placer.setAnimatedDrawable(null);
            }
            return;
        }
        // The band runs from x 0 to the keyboard view's width; with no placer the width is 0, but
        // mark returns before drawing anyway.
        mark(0, row.getY(), placer == null ? 0 : placer.getKeyboardViewWidth(), row.getY() + row.getRowHeight());
    }

    private void mark(int left, int top, int right, int bottom) {
        if (!enabled || placer == null) {
            return;
        }
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // 128 of 255 gives the half opacity; it is set after setColor, so the colour's own alpha
        // does not win.
        drawable.setAlpha(128);
        drawable.setBounds(left, top, right, bottom);
        placer.setAnimatedDrawable(drawable);
    }
}
