/*
 * Wraps either a Scroller or an OverScroller behind one API, choosing the implementation for each
 * instance from the platform API level. create passes Build.VERSION.SDK_INT to the private
 * constructor. The constructor picks an impl, and that impl builds the matching scroller with the
 * optional interpolator. Every public method then hands the stored scroller object to the impl,
 * which casts it back. Only the API-14 impl reports a real velocity; the others return zero.
 */
package app.compat;

import android.content.Context;
import android.os.Build;
import android.view.animation.Interpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

public final class ScrollerCompat {
    /**
     * Chosen in the constructor and never replaced. The scroller below must come from this same
     * impl, because each method casts it to that impl's type.
     */
    ScrollerImpl impl;
    /**
     * Either a Scroller or an OverScroller, created by impl.create.
     */
    Object scroller;

    static class LegacyScrollerImpl implements ScrollerImpl {
        LegacyScrollerImpl() {
        }

        @Override
        public Object create(Context context, Interpolator interpolator) {
            // A null interpolator means the scroller's own default interpolation is used.
            if (interpolator != null) {
                return new Scroller(context, interpolator);
            }
            return new Scroller(context);
        }

        @Override
        public boolean isFinished(Object scroller) {
            return ((Scroller) scroller).isFinished();
        }

        @Override
        public int getCurrX(Object scroller) {
            return ((Scroller) scroller).getCurrX();
        }

        @Override
        public int getCurrY(Object scroller) {
            return ((Scroller) scroller).getCurrY();
        }

        @Override
        public float getCurrVelocity(Object scroller) {
            // This impl always reports zero velocity.
            return 0.0f;
        }

        @Override
        public boolean computeScrollOffset(Object scroller) {
            // Returns true while the scroll is still running. Callers poll it each frame, then
            // read getCurrX and getCurrY.
            return ((Scroller) scroller).computeScrollOffset();
        }

        @Override
        public void startScroll(Object scroller, int startX, int startY, int dx, int dy, int duration) {
            ((Scroller) scroller).startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void abortAnimation(Object scroller) {
            ((Scroller) scroller).abortAnimation();
        }

        /**
         * minX to maxX and minY to maxY bound the final position that the fling can reach.
         */
        @Override
        public void fling(Object scroller, int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
            ((Scroller) scroller).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        @Override
        public int getFinalX(Object scroller) {
            return ((Scroller) scroller).getFinalX();
        }

        @Override
        public int getFinalY(Object scroller) {
            return ((Scroller) scroller).getFinalY();
        }
    }

    static class OverScrollerImpl implements ScrollerImpl {
        OverScrollerImpl() {
        }

        @Override
        public Object create(Context context, Interpolator interpolator) {
            // Same null rule as the legacy impl: without an interpolator, OverScroller uses its
            // default.
            if (interpolator != null) {
                return new OverScroller(context, interpolator);
            }
            return new OverScroller(context);
        }

        @Override
        public boolean isFinished(Object scroller) {
            return ((OverScroller) scroller).isFinished();
        }

        @Override
        public int getCurrX(Object scroller) {
            return ((OverScroller) scroller).getCurrX();
        }

        @Override
        public int getCurrY(Object scroller) {
            return ((OverScroller) scroller).getCurrY();
        }

        @Override
        public float getCurrVelocity(Object scroller) {
            // Zero here; HoneycombScrollerImpl overrides this to read the OverScroller's velocity.
            return 0.0f;
        }

        @Override
        public boolean computeScrollOffset(Object scroller) {
            return ((OverScroller) scroller).computeScrollOffset();
        }

        @Override
        public void startScroll(Object scroller, int startX, int startY, int dx, int dy, int duration) {
            ((OverScroller) scroller).startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void abortAnimation(Object scroller) {
            ((OverScroller) scroller).abortAnimation();
        }

        @Override
        public void fling(Object scroller, int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
            ((OverScroller) scroller).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        @Override
        public int getFinalX(Object scroller) {
            return ((OverScroller) scroller).getFinalX();
        }

        @Override
        public int getFinalY(Object scroller) {
            return ((OverScroller) scroller).getFinalY();
        }
    }

    interface ScrollerImpl {
        void abortAnimation(Object scroller);

        boolean computeScrollOffset(Object scroller);

        Object create(Context context, Interpolator interpolator);

        void fling(Object scroller, int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY);

        float getCurrVelocity(Object scroller);

        int getCurrX(Object scroller);

        int getCurrY(Object scroller);

        int getFinalX(Object scroller);

        int getFinalY(Object scroller);

        boolean isFinished(Object scroller);

        void startScroll(Object scroller, int startX, int startY, int dx, int dy, int duration);
    }

    /**
     * Adds only a real getCurrVelocity on top of OverScrollerImpl; every other call is inherited.
     */
    static class HoneycombScrollerImpl extends OverScrollerImpl {
        HoneycombScrollerImpl() {
        }

        @Override
        public float getCurrVelocity(Object scroller) {
            return ((OverScroller) scroller).getCurrVelocity();
        }
    }

    // Picks the scroller implementation by API level
    private ScrollerCompat(int version, Context context, Interpolator interpolator) {
        // Example: SDK 21 takes this branch, SDK 10 gets OverScrollerImpl, and SDK 8 gets
        // LegacyScrollerImpl.
        if (version >= 14) {
            this.impl = new HoneycombScrollerImpl();
        } else if (version >= 9) {
            this.impl = new OverScrollerImpl();
        } else {
            this.impl = new LegacyScrollerImpl();
        }
        // This must follow the impl choice, because the impl builds the scroller type its casts
        // expect.
        this.scroller = this.impl.create(context, interpolator);
    }

    /**
     * This is the only way to build one, and it always uses the running device's API level.
     */
    public static ScrollerCompat create(Context context, Interpolator interpolator) {
        return new ScrollerCompat(Build.VERSION.SDK_INT, context, interpolator);
    }

    public void abortAnimation() {
        this.impl.abortAnimation(this.scroller);
    }

    public boolean isFinished() {
        return this.impl.isFinished(this.scroller);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        this.impl.fling(this.scroller, startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    /**
     * Returns 0 unless the API level is at least 14.
     */
    public float getCurrVelocity() {
        return this.impl.getCurrVelocity(this.scroller);
    }

    public int getCurrX() {
        return this.impl.getCurrX(this.scroller);
    }

    public int getCurrY() {
        return this.impl.getCurrY(this.scroller);
    }

    public int getFinalX() {
        return this.impl.getFinalX(this.scroller);
    }

    public int getFinalY() {
        return this.impl.getFinalY(this.scroller);
    }

    /**
     * Call this before reading the current position; it advances the animation, and its false
     * result means the scroll has ended.
     */
    public boolean computeScrollOffset() {
        return this.impl.computeScrollOffset(this.scroller);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.impl.startScroll(this.scroller, startX, startY, dx, dy, duration);
    }
}
