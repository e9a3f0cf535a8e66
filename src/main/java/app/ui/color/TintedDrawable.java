/*
 * Wraps another drawable and forwards size, padding, opacity, alpha, bounds, state and scheduling
 * to it. On every draw it looks up the tint color for the last received state and applies the
 * cached PorterDuff filter for that color. Because it is the wrapped drawable's callback, that
 * drawable's invalidations and scheduled frames pass through here to whatever hosts this one.
 */
package app.ui.color;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import util.Logger;

public class TintedDrawable extends Drawable implements Drawable.Callback {
    private Drawable drawable;
    private ColorStateList tint;
    private boolean stateLocked;
    private boolean inDraw;
    /**
     * Null until the first state change; until then draw reads the tint for an empty state set.
     */
    private int[] stateSet;

    public TintedDrawable(Drawable drawable, ColorStateList tint) {
        if (drawable == null) {
            throw new IllegalArgumentException("drawable cannot be null.");
        }

        // tint may be null, in which case the wrapped drawable is drawn without a tint filter.
        this.tint = tint;
        this.drawable = drawable;
        // Registering as callback routes the wrapped drawable's invalidate and schedule calls into
        // the methods below.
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
        return ColorFilterCache.getColorFilterForState(color, tint);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
       // Raised around the draw so invalidations the wrapped drawable raises while its filter is
       // changed and while it draws are not passed on as another redraw.
       inDraw = true;

        ColorFilter filter = getTintFilter();
        // The cache never returns null, so when a tint is set, a filter set through setColorFilter
        // is replaced on the next draw.
        if (filter != null) {
            // Clearing first means the set below always changes the filter, even when the cache
            // returns the same object as on the previous draw.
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
     * Always stateful, so hosts deliver state changes even when the wrapped drawable is not
     * stateful.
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
     * Records the state for the next tint lookup and forwards it; an exception from the
     * invalidation is logged instead of escaping. Returning true reports a change every time, so
     * the host redraws after each update.
     */
    @Override
    protected boolean onStateChange(int[] state) {
        if (!stateLocked) {
            stateSet = state;
            drawable.setState(state);

            try {
                invalidateSelf();
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
        }
        return true;
    }

    /**
     * Forwards the wrapped drawable's frame scheduling to this drawable's own callback, which
     * keeps animated drawables running inside the wrapper.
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
