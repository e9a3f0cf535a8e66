/*
 * Static bridge that builds the EdgeEffect widget and casts the untyped handle back to it for each
 * call. onPull and onAbsorb always return true. onRelease returns isFinished, checked after the
 * release. draw passes the widget's own result through. A handle of any other type fails the cast
 * with a ClassCastException.
 */
package app.compat;

import android.content.Context;
import android.graphics.Canvas;

class EdgeEffectHelper {
    public static Object create(Context context) {
        return new com.baidu.facemoji.glframework.viewsystem.widget.EdgeEffect(context);
    }

    public static boolean isFinished(Object edgeEffect) {
        return ((com.baidu.facemoji.glframework.viewsystem.widget.EdgeEffect) edgeEffect).isFinished();
    }

    public static void setSize(Object edgeEffect, int width, int height) {
        ((com.baidu.facemoji.glframework.viewsystem.widget.EdgeEffect) edgeEffect).setSize(width, height);
    }

    public static boolean onPull(Object edgeEffect, float deltaDistance) {
        ((com.baidu.facemoji.glframework.viewsystem.widget.EdgeEffect) edgeEffect).onPull(deltaDistance);
        return true;
    }

    public static boolean onRelease(Object edgeEffect) {
        com.baidu.facemoji.glframework.viewsystem.widget.EdgeEffect edge = (com.baidu.facemoji.glframework.viewsystem.widget.EdgeEffect) edgeEffect;
        // The release runs first, so the isFinished check below reflects the state after it.
        edge.onRelease();
        return edge.isFinished();
    }

    public static boolean onAbsorb(Object edgeEffect, int velocity) {
        ((com.baidu.facemoji.glframework.viewsystem.widget.EdgeEffect) edgeEffect).onAbsorb(velocity);
        return true;
    }

    public static boolean draw(Object edgeEffect, Canvas canvas) {
        return ((com.baidu.facemoji.glframework.viewsystem.widget.EdgeEffect) edgeEffect).draw(canvas);
    }
}
