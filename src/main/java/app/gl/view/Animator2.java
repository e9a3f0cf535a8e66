package app.gl.view;

import framebuffer.CachedFrameBuffer;

/**
 * An effect a layer controller runs on the cached frame buffer of a layer: given the layer and a
 * value (depth or rotation), it redraws the layer's content into the draw node. Transition
 * (a blur by depth) and PooledRenderer (a blur for rotation) are the two kinds; each overrides
 * one name of every pair below.
 */
public abstract class Animator2 {

    private CachedFrameBuffer layer;
    private boolean started;

    /** Runs the effect on the cached buffer of a layer. */
    public void setLayer(CachedFrameBuffer layer) {
        this.layer = layer;
        setTarget(layer);
    }

    public CachedFrameBuffer getLayer() {
        return layer;
    }

    public void start() {
        started = true;
        invalidate();
    }

    public boolean isStarted() {
        return started;
    }

    public void setTarget(CachedFrameBuffer buffer) {
        attachSource(buffer);
    }

    public void attachSource(CachedFrameBuffer buffer) {
    }

    /** The depth or rotation that drives the effect. */
    public void setValue(float value) {
        setProgress(value);
    }

    public void setProgress(float progress) {
        onScaleChanged(progress);
    }

    public void onScaleChanged(float scale) {
    }

    public void draw(DrawNode node) {
        drawNode(node);
    }

    public void drawNode(DrawNode node) {
    }

    /** The layer's content changed: the effect is built again before its next draw. */
    public void invalidate() {
        markStale();
    }

    public void markStale() {
    }

    public void update() {
        refreshTarget();
    }

    public void refreshTarget() {
    }

    /** Starts over, as for a new layer. */
    public void reset() {
        onRelease();
    }

    public void onRelease() {
    }

    /** Hands the effect back to its pool. */
    public void release() {
        started = false;
        onRecycle();
    }

    public void onRecycle() {
    }
}
