/*
 * Keeps Recycler objects in one static pool: obtain takes an instance from the pool, and recycle
 * clears owner and content before returning it. PoolFactory.create supplies new instances.
 */
package app.pool;

import render.Transformer;
import render3.DrawStep;

import app.gl3.ObjectPool;

/** A context for recycling. */
public class Recycler {
  private static final PoolFactory pool = new PoolFactory();
  public DrawStep owner;
  public Transformer content;

  public static Recycler obtain() {
    return (Recycler) pool.acquire();
  }

  public static void recycle(Recycler recycler) {
    // Both references are cleared before release, so a pooled instance keeps nothing from the draw
    // step that last used it.
    recycler.owner = null;
    recycler.content = null;
    pool.release(recycler);
  }

  /** Pool Factory */
  static class PoolFactory extends ObjectPool {
    @Override
    public Object create() {
      return newRecycler();
    }

    public Recycler newRecycler() {
      return new Recycler();
    }
  }
}
