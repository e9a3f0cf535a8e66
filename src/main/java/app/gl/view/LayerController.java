/*
 * Manages the off-screen framebuffer layer and the 3D animator for one RenderNode2. updateLayer
 * creates the CachedFrameBuffer or resizes it, then queues it with render.clip.RenderNode. render
 * either draws the layer texture directly or, when depth or rotation is nonzero, draws through a
 * Transition (depth only) or a PooledRenderer (rotation) animator. resume unbinds the layer,
 * clears the dirty flag and initialises the renderer given by setRenderer. dispose renders with it
 * and pops the framebuffer binding. release evicts the layer, releases the animator and drops the
 * owner.
 */
package app.gl.view;

import gfx.assist.AssistBitmap;
import framebuffer.CachedFrameBuffer;
import framebuffer.FrameBufferManager;
import render.clip.RenderNode;

public class LayerController {
    /**
     * Null until the first updateLayer. While it or its holder is missing, getLayerTexture reports
     * 0.
     */
    private CachedFrameBuffer layer;
    private RenderNode renderer;
    private RenderNode2 owner;
    private Animator2 animator;
    /**
     * Set by markDirty and cleared only by resume.
     */
    private boolean dirty = false;

    public LayerController(RenderNode2 owner) {
        this.owner = owner;
    }

    // 0: Transition, 1: PooledRenderer
    private Animator2 createAnimator(int type) {
        // The new animator is bound to the current layer and started before it is returned.
        Animator2 anim = null;
        if (type == 0) {
            anim = Transition.obtain();
        } else if (type == 1) {
            anim = PooledRenderer.obtain();
        }
        anim.setLayer(layer);
        anim.start();
        return anim;
    }

    /**
     * 是否存在变换（混合模式为2，或深度、旋转不为0）
     */
    public static boolean hasTransform(DrawNode state) {
        // For example, blendMode 0 with depth 0 and rotation 0 gives false; rotation 15 gives
        // true.
        if (state.blendMode == 2)
            return true;
        if (state.depth != 0 || state.rotation != 0)
            return true;
        return false;
    }

    private void releaseAnimator() {
        if (animator != null) {
            animator.release();
            animator = null;
        }
    }

    /**
     * 尚无动画器，但深度或旋转不为0
     */
    private boolean needsAnimator() {
        // Reads the owner's staging properties, not the draw state, so it must not be called after
        // release has nulled owner.
        return (animator == null)
                && (owner.getStagingProperties().depth != 0 || owner.getStagingProperties().rotation != 0);
    }

    private void detachLayer() {
        FrameBufferManager.clearBound(layer.getHolder());
    }

    private void cleanupGL() {
        FrameBufferManager.popBinding();
    }

    public void release() {
        if (layer != null) {
            // Evicts the framebuffer before dropping it, then frees the animator. Later calls that
            // reach owner will fail.
            layer.evict();
            layer = null;
        }
        releaseAnimator();
        owner = null;
    }

    public void updateLayer(int width, int height, DrawNode state) {
        if (layer == null) {
            layer = new CachedFrameBuffer();
            layer.setSize(width, height);
        } else {
            // The layer is resized only on a real change. For example, 100x50 becoming 100x60
            // evicts and resizes, while an equal size keeps the buffer. Either way the layer is
            // queued again.
            if ((layer.getWidth() != width) || (layer.getHeight() != height)) {
                layer.evict();
                layer.setSize(width, height);
            }
        }
        render.clip.RenderNode.addAction(layer);
    }

    public void setRenderer(RenderNode renderNode) {
        renderer = renderNode;
    }

    /**
     * 计算GLView的动画
     */
    public void render(DrawNode drawState, boolean animatorChanged) {
        float rotation = drawState.rotation;
        float depth = drawState.depth;
        // Fast path: the texture is drawn flat. An existing animator is kept here; only
        // clearAnimator frees it.
        if (rotation == 0 && depth == 0) {
            AssistBitmap.drawRenderNode(drawState, getLayerTexture(),
                    layer.getWidth(), layer.getHeight());
            return;
        }
        // Rotation selects PooledRenderer and depth alone selects Transition. For example,
        // rotation 30 last frame, then rotation 0 with depth 5 now, releases the PooledRenderer
        // and creates a Transition.
        if (animator == null) {
            if (rotation == 0) {
                animator = createAnimator(0);
            } else {
                animator = createAnimator(1);
            }
        } else {
            if (rotation == 0) {
                // Depth is always nonzero here, because the both-zero case returned above.
                if (depth != 0 && animator instanceof PooledRenderer) {
                    animator.release();
                    animator = createAnimator(0);
                }
            } else {
                if (animator instanceof Transition) {
                    animator.release();
                    animator = createAnimator(1);
                }
            }
        }
        if (animatorChanged)
            animator.reset();

        // Rotation wins over depth as the animator's driving value when both are set.
        if (drawState.rotation != 0) {
            animator.setValue(drawState.rotation);
        } else {
            animator.setValue(drawState.depth);
        }

        animator.draw(drawState);
    }

    public void flushLayer() {
        if (layer != null) {
            layer.markUsed();
        }
    }

    public void clearAnimator(DrawNode properties) {
        if (animator != null) {
            // The animator is freed only once both depth and rotation are back to 0.
            if (properties.depth == 0 && properties.rotation == 0) {
                releaseAnimator();
            }
        }
    }

    public void markDirty() {
        dirty = true;
    }

    public int getLayerTexture() {
        return (layer != null && layer.getHolder() != null) ? layer.getHolder().getTextureId() : 0;
    }

    /**
     * 是否需要重新渲染图层：已标记为脏、图层或纹理尚未就绪，或需要创建动画器
     */
    public boolean isReady() {
        // The checks are ordered so that getHolder() is known to be non-null before getTextureId()
        // is called.
        return dirty || (layer == null) || (layer.getHolder() == null) || needsAnimator()
                || (layer.getHolder().getTextureId() == 0);
    }

    /**
     * 解除图层绑定，清除脏标记并初始化渲染器
     */
    public void resume() {
        // setRenderer must have supplied a renderer first.
        detachLayer();
        dirty = false;
        renderer.init();
    }

    public void dispose() {
        // The renderer is dropped afterwards, so another dispose needs a fresh setRenderer.
        renderer.render();
        cleanupGL();
        renderer = null;
    }
}
