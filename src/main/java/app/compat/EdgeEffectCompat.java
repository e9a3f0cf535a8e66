/*
 * Wraps one EdgeEffect widget behind an untyped handle, so callers use one API on every platform
 * version. The static block picks a single shared impl when the class loads. The
 * Lollipop-and-later impl overrides only onPull, to pass the displacement along. Every other call
 * goes through the base impl to EdgeEffectHelper. Each instance creates its handle in the
 * constructor, and every method passes that handle to impl.
 */
package app.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

public final class EdgeEffectCompat {
    /**
     * Shared by all instances and set once in the static initializer below.
     */
    private static EdgeEffectImpl impl;
    /**
     * Comes from impl.create; the helpers cast it back to the widget on every call.
     */
    private Object edgeEffect;

    static class EdgeEffectApi21Impl extends EdgeEffectBaseImpl {
        EdgeEffectApi21Impl() {
        }

        @Override
        public boolean onPull(Object edgeEffect, float deltaDistance, float displacement) {
            // Inherits every other method from the base impl; only the pull takes the extra
            // displacement.
            return EdgeEffectApi21Helper.onPull(edgeEffect, deltaDistance, displacement);
        }
    }

    static class EdgeEffectBaseImpl implements EdgeEffectImpl {
        EdgeEffectBaseImpl() {
        }

        @Override
        public Object create(Context context) {
            return EdgeEffectHelper.create(context);
        }

        @Override
        public boolean isFinished(Object edgeEffect) {
            return EdgeEffectHelper.isFinished(edgeEffect);
        }

        @Override
        public void setSize(Object edgeEffect, int width, int height) {
            EdgeEffectHelper.setSize(edgeEffect, width, height);
        }

        // The displacement is ignored before API 21
        @Override
        public boolean onPull(Object edgeEffect, float deltaDistance, float displacement) {
            return EdgeEffectHelper.onPull(edgeEffect, deltaDistance);
        }

        @Override
        public boolean onRelease(Object edgeEffect) {
            return EdgeEffectHelper.onRelease(edgeEffect);
        }

        @Override
        public boolean onAbsorb(Object edgeEffect, int velocity) {
            return EdgeEffectHelper.onAbsorb(edgeEffect, velocity);
        }

        @Override
        public boolean draw(Object edgeEffect, Canvas canvas) {
            return EdgeEffectHelper.draw(edgeEffect, canvas);
        }
    }

    interface EdgeEffectImpl {
        boolean draw(Object edgeEffect, Canvas canvas);

        boolean isFinished(Object edgeEffect);

        boolean onAbsorb(Object edgeEffect, int velocity);

        boolean onPull(Object edgeEffect, float deltaDistance, float displacement);

        boolean onRelease(Object edgeEffect);

        void setSize(Object edgeEffect, int width, int height);

        Object create(Context context);
    }

    static {
        // LOLLIPOP is API level 21, so devices on 21 or later get the displacement-aware pull.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            impl = new EdgeEffectApi21Impl();
        } else {
            impl = new EdgeEffectBaseImpl();
        }
    }

    public EdgeEffectCompat(Context context) {
        this.edgeEffect = impl.create(context);
    }

    public boolean isFinished() {
        return impl.isFinished(this.edgeEffect);
    }

    public void setSize(int width, int height) {
        impl.setSize(this.edgeEffect, width, height);
    }

    public boolean onPull(float deltaDistance, float displacement) {
        return impl.onPull(this.edgeEffect, deltaDistance, displacement);
    }

    /**
     * Returns whether the effect is already finished after the release, as EdgeEffectHelper
     * reports it.
     */
    public boolean onRelease() {
        return impl.onRelease(this.edgeEffect);
    }

    public boolean onAbsorb(int velocity) {
        return impl.onAbsorb(this.edgeEffect, velocity);
    }

    public boolean draw(Canvas canvas) {
        return impl.draw(this.edgeEffect, canvas);
    }
}
