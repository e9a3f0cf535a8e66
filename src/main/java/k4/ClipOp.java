/*
 * Pooled record of a canvas clip: create() takes an instance from the pool and recycle() resets it
 * and hands it back. Its phase and apply hooks do nothing.
 */
package k4;

import android.graphics.RectF;
import android.graphics.Region;

import app.gl3.ObjectPool;
import render.Transformer;
import render5.Color4;
import shader.BaseShaderProgram;

/** A recorded clip of the GL canvas: a rectangle (in canvas units, y up) and how it combines. */
public class ClipOp extends Transformer {

    private static final ObjectPool<ClipOp> pool = new ObjectPool<ClipOp>() {
        @Override
        public ClipOp create() {
            return new ClipOp();
        }
    };

    public final RectF rect = new RectF();
    public Region.Op mode = Region.Op.INTERSECT;
    public BaseShaderProgram program;
    public final Color4 color = new Color4();

    public static ClipOp create() {
        return pool.acquire();
    }

    public void recycle() {
        rect.setEmpty();
        mode = Region.Op.INTERSECT;
        program = null;
        // Reset comes before release, so a reused instance starts as an empty intersect clip with
        // no program; its colour keeps its old value.
        pool.release(this);
    }

    @Override
    public void setPhase(int id) {
    }

    @Override
    public void apply() {
    }
}
