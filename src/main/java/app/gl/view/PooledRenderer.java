/*
 * Draws a node's cached frame buffer together with a blurred, downscaled copy of it, and recycles
 * renderer objects through a static pool. attachSource must come first, because onScaleChanged and
 * refreshTarget read the source. The first scale change while dirtyFlag is set builds the blur
 * target, and refreshTarget then redraws the blur into that same target. syncQuad hands the
 * blurred and source textures to a QuadRenderer that drawNode uses, and releasing the source or
 * recycling the renderer frees the blur target and clears the cached sizes.
 */
package app.gl.view;

import gfx.blur.BlurPass;
import framebuffer.CachedFrameBuffer;
import framebuffer.FrameBufferElement;
import screen.ScreenMetrics;
import graphics.GraphicsRegistry;
import app.shader.GaussianBlurProgram;
import app.gl3.ObjectPool;

public class PooledRenderer extends Animator2 implements CachedFrameBuffer.ReleaseCallback {

    /**
     * Shared by all instances; since the constructor is private, new renderers come from this
     * pool's create.
     */
    private static RendererFactory pool = new RendererFactory();

    private float scale;
    private int quality = 11;
    private int targetWidth = 0;
    private int targetHeight = 0;
    private float targetScale = 0;
    private BlurPass offscreenTarget;
    private boolean dirtyFlag = true;
    private CachedFrameBuffer source;
    private QuadRenderer quadRenderer = new QuadRenderer();

    private PooledRenderer() {
    }

    /**
     * Rebuilds only when the source size or scl changed since the last build; the target size is
     * the source size divided by scl times ScreenMetrics.scale3, so if that product were 11, a
     * 1100 by 550 source would blur into 100 by 50.
     */
    private void rebuildTarget(FrameBufferElement element, float scl) {
        if (targetWidth != element.getWidth()
                || targetHeight != element.getHeight()
                || targetScale != scl) {
            releaseTarget();

            targetWidth = element.getWidth();
            targetHeight = element.getHeight();
            targetScale = scl;

            float percent = scl * ScreenMetrics.scale3;
            int w = (int) (element.getWidth() / percent);
            int h = (int) (element.getHeight() / percent);
            offscreenTarget = new BlurPass();

            GaussianBlurProgram renderer = GraphicsRegistry.renderer;
            offscreenTarget.drawPasses(renderer, renderer,
                    element.getTextureId(), //
                    element.getWidth(), element.getHeight(), //
                    w, h);
            syncQuad();
        }
    }

    public static void recycle(PooledRenderer r) {
        r.resetState();
        pool.release(r);
    }

    public static PooledRenderer obtain() {
        return (PooledRenderer) pool.acquire();
    }

    private void syncQuad() {
        quadRenderer.secondaryTexture = offscreenTarget.getTextureId();
        quadRenderer.primaryTexture = source.getHolder().getTextureId();
    }

    private void releaseTarget() {
        if (offscreenTarget != null) {
            offscreenTarget.releaseTargets();
            offscreenTarget = null;
        }
    }

    /**
     * Zeroed sizes make the next rebuild from onScaleChanged always happen, and setting dirtyFlag
     * stops refreshTarget from using the released target.
     */
    private void resetState() {
        releaseTarget();
        scale = 0;
        dirtyFlag = true;
        targetHeight = targetWidth = 0;
        targetScale = 0;
    }

    @Override
    public void onRelease() {
        this.resetState();
    }

    @Override
    public void onScaleChanged(float scale) {
        if (this.scale != scale) {
            // The target is sized from quality, not from the new scale; the scale is only stored
            // so that a repeated value is ignored.
            if (dirtyFlag) {
                FrameBufferElement src = source.getHolder();
                rebuildTarget(src, quality);
                quadRenderer.setSize(src.getWidth(), src.getHeight());
                dirtyFlag = false;
            }
            this.scale = scale;
        }
    }

    @Override
    public void attachSource(CachedFrameBuffer element) {
        this.source = element;
        source.setReleaseCallback(this);
    }

    @Override
    public void drawNode(DrawNode dt) {
        quadRenderer.draw(dt);
    }

    @Override
    public void markStale() {
        dirtyFlag = true;
    }

    @Override
    public void refreshTarget() {
        // dirtyFlag is cleared only after rebuildTarget has created offscreenTarget, so the target
        // exists here.
        if (!dirtyFlag) {
            float percent = quality * ScreenMetrics.scale3;
            FrameBufferElement src = source.getHolder();
            int w = (int) (src.getWidth() / percent);
            int h = (int) (src.getHeight() / percent);
            GaussianBlurProgram renderer = GraphicsRegistry.renderer;
            offscreenTarget.drawPasses(renderer, renderer,
                    src.getTextureId(), //
                    src.getWidth(), src.getHeight(), //
                    w, h);
            this.syncQuad();
        }
    }

    @Override
    public void onRecycle() {
        recycle(this);
    }

    static class RendererFactory extends ObjectPool {
        @Override
        public Object create() {
            return createRenderer();
        }

        public PooledRenderer createRenderer() {
            return new PooledRenderer();
        }
    }
}
