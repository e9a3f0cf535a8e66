package render;

import app.gl3.ObjectPool;
import app.render.AbstractDrawer;

/**
 * A recorded mesh draw: the drawer that issues the GL calls, the canvas matrix and size it was
 * recorded with, its drawer's clip flags, and the colour/opacity/offset the drawer reads.
 */
public class RenderFrame extends MatrixTransform {

    private static final ObjectPool<RenderFrame> pool = new ObjectPool<RenderFrame>() {
        @Override
        public RenderFrame create() {
            return new RenderFrame();
        }
    };

    public AbstractDrawer drawer;
    public int width;
    public int height;
    public boolean forceUpdate;
    public boolean forceClip;
    public boolean skipClip;
    public boolean matrixDirty = true;
    public boolean clipping;
    public int color = 0xffffffff;
    public float opacity = 1f;
    public float alpha = 1f;
    public float offsetY;
    // The texture a drawer binds for this frame; 0 for none.
    public int textureId;
    private int phase;

    public static RenderFrame create() {
        RenderFrame frame = pool.acquire();
        frame.matrixDirty = true;
        return frame;
    }

    /** Clears what a draw pass found (clip, phase) before the frame is drawn again. */
    public void reset() {
        dirty = false;
        clipping = false;
        phase = 0;
    }

    public void recycle() {
        drawer = null;
        width = height = 0;
        forceUpdate = forceClip = skipClip = clipping = false;
        color = 0xffffffff;
        opacity = alpha = 1f;
        offsetY = 0;
        textureId = 0;
        pool.release(this);
    }

    public int getPhase() {
        return phase;
    }

    @Override
    public void setPhase(int id) {
        phase = id;
    }

    @Override
    public void apply() {
        matrixDirty = true;
    }
}
