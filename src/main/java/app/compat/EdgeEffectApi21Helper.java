/*
 * Forwards a pull with both distance and displacement to the EdgeEffect widget, and always reports
 * true.
 */
package app.compat;

class EdgeEffectApi21Helper {
    EdgeEffectApi21Helper() {
    }

    public static boolean onPull(Object edgeEffect, float deltaDistance, float displacement) {
        ((com.baidu.facemoji.glframework.viewsystem.widget.EdgeEffect) edgeEffect).onPull(deltaDistance, displacement);
        return true;
    }
}
