package op;

import app.gl.view.RenderNode2;
import app.gl3.ObjectPool;
import render.Transformer;

/**
 * A recorded op of a display list that either moves the canvas (a translation and scale) or
 * draws the render node of a child view.
 */
public class LayerOp extends Transformer {

    private static final ObjectPool<LayerOp> pool = new ObjectPool<LayerOp>() {
        @Override
        public LayerOp create() {
            return new LayerOp();
        }
    };

    public float translateX;
    public float translateY;
    public float scaleX = 1f;
    public float scaleY = 1f;
    /** The child's render node, for a view op; null for a translation. */
    public RenderNode2 renderNode;
    private int phase;

    public static LayerOp create() {
        return pool.acquire();
    }

    public void recycle() {
        translateX = translateY = 0;
        scaleX = scaleY = 1f;
        renderNode = null;
        pool.release(this);
    }

    @Override
    public void setPhase(int id) {
        phase = id;
    }

    @Override
    public void apply() {
    }
}
