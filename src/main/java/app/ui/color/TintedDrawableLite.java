/*
 * Wraps a drawable, forwarding size, padding, opacity, alpha, bounds, state and scheduling to it,
 * and on each draw applies the TintColorFilter cached for the tint color of the last received
 * state. While the state is locked, state changes are accepted but neither recorded nor passed on,
 * so the tint and the wrapped drawable keep their last state. It is the wrapped drawable's
 * callback, so that drawable's invalidations and frames reach this one's host.
 */
package app.ui.color;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class TintedDrawableLite extends Drawable implements Drawable.Callback {
    private Drawable drawable;
    private ColorStateList tint;
    private boolean stateLocked;
    private boolean inDraw;
    private int[] stateSet;

    public TintedDrawableLite(Drawable drawable, ColorStateList tint) {
        if (drawable == null) {
            throw new IllegalArgumentException("drawable cannot be null.");
        }

        // tint may be null, in which case the wrapped drawable is drawn without a tint filter.
        this.tint = tint;
        this.drawable = drawable;
        this.drawable.setCallback(this);
    }

    private ColorFilter getTintFilter() {
        if (tint == null) {
            return null;
        }
        if (stateSet == null) {
            stateSet = new int[0];
        }

        int color = tint.getColorForState(stateSet, 0);
        return CompatColorFilterCache.getColorFilterForState(color, tint);
    }

    /**
     * Unlocking does not replay states that arrived while locked; the tint catches up only at the
     * next state change.
     */
    public void setStateLocked(boolean locked) {
        this.stateLocked = locked;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Raised around the draw so invalidations the wrapped drawable raises while its filter is
        // changed and while it draws are not passed on as another redraw.
        inDraw = true;

        ColorFilter filter = getTintFilter();
        // The cache never returns null, so when a tint is set, an outside setColorFilter lasts
        // only until the next draw.
        if (filter != null) {
            // Clearing first means the set below always changes the filter, even when the cache
            // returns the same object again.
            drawable.setColorFilter(null);
            drawable.setColorFilter(filter);
        }

        drawable.draw(canvas);
        inDraw = false;
    }

    @Override
    public int getChangingConfigurations() {
        return drawable.getChangingConfigurations();
    }

    @Override
    @NonNull
    public Drawable getCurrent() {
        return drawable;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return drawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return drawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        return drawable.getPadding(padding);
    }

    /**
     * Suppressed during draw; otherwise passed on as an invalidation of this drawable.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        if (!inDraw) {
            invalidateSelf();
        }
    }

    /**
     * Always stateful, so hosts keep delivering state changes to it.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawable.setBounds(bounds);
    }

    /**
     * Returns true even while locked, so the host still redraws, but with the old state and tint.
     */
    @Override
    protected boolean onStateChange(int[] state) {
        if (!stateLocked) {
            stateSet = state;
            drawable.setState(state);
            invalidateSelf();
        }
        return true;
    }

    /**
     * Forwards the wrapped drawable's frame scheduling to this drawable's own callback so animated
     * content keeps running.
     */
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
