/*
 * Installs a GlOverlayRenderer as this layer's drawable and keeps it in step with the host. Each
 * draw passes two host values on as the view size, and pause and resume are forwarded to the
 * renderer.
 */
package layers2;

import app.render.AbstractDrawer;
import render.RenderFrame;
import render.layer.LayerConfig;
import render.layer.LayerGroup;
import render.layer.LayerRenderer;
import render2.GlOverlayRenderer;

public class AnimationLayer extends LayerRenderer {
    private GlOverlayRenderer animation;

    public AnimationLayer(LayerGroup host, LayerConfig config) {
        super(host, config);
        this.animation = new GlOverlayRenderer(this, host.getSettings().getContext());
        this.setLayer(this.animation);
    }

    @Override
    public void draw(AbstractDrawer drawer, RenderFrame frame) {
        super.draw(drawer, frame);
        // This runs after the base draw, and getAlpha and getOffsetY are truncated to int before
        // they are used as the view size.
        this.animation.setViewSize(((int)this.getHost().getAlpha()), ((int)this.getHost().getOffsetY()));
    }

    @Override
    public void onPause() {
        this.animation.pause();
    }

    @Override
    public void onResume() {
        this.animation.resume();
    }
}
