/*
 * Pooled like LayerOp, but it holds no fields, so recycle returns it to the pool without resetting
 * anything.
 */
package op;

import app.gl3.ObjectPool;
import render.Transformer;

/** A recorded fill of the whole canvas with a tint. */
public class FillOp extends Transformer {

    private static final ObjectPool<FillOp> pool = new ObjectPool<FillOp>() {
        @Override
        public FillOp create() {
            return new FillOp();
        }
    };

    /**
     * Callers hand it back with recycle when done.
     */
    public static FillOp create() {
        return pool.acquire();
    }

    public void recycle() {
        pool.release(this);
    }

    @Override
    public void setPhase(int id) {
    }

    @Override
    public void apply() {
    }
}
