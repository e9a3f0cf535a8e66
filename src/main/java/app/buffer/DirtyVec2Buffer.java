package app.buffer;

import java.nio.Buffer;

import render5.Vector2;

/**
 * Staged version of Vec2Buffer. Writes go to values and reach the direct buffer only through
 * uploadIfDirty.
 */
public class DirtyVec2Buffer extends Vec2Buffer
{
  private float[] values;
  private boolean dirty = false;

  public DirtyVec2Buffer(int paramInt)
  {
    super(paramInt);
    this.values = new float[paramInt * 2];
  }

  /**
   * Reads the staged array, so values not yet uploaded are already visible here.
   */
  public float getY(int paramInt)
  {
    return this.values[(paramInt * 2 + 1)];
  }

  public void add(float paramFloat1, float paramFloat2)
  {
    set(this.size, paramFloat1, paramFloat2);
    this.size += 1;
  }

  public void setY(int paramInt, float paramFloat)
  {
    this.values[(paramInt * 2 + 1)] = paramFloat;
    markDirty();
  }

  public void set(int paramInt, float paramFloat1, float paramFloat2)
  {
    int i = paramInt * 2;
    this.values[i] = paramFloat1;
    this.values[(i + 1)] = paramFloat2;
    markDirty();
  }

  public void set(int paramInt, Vector2 paramVector2)
  {
    set(paramInt, paramVector2.x, paramVector2.y);
  }

  public void add(Vector2 paramVector2)
  {
    add(paramVector2.x, paramVector2.y);
  }

  /**
   * Drops the staged array. Any later set, getY or upload with pending changes throws
   * NullPointerException.
   */
  public void clear2()
  {
    super.clear2();
    this.values = null;
  }

  /**
   * Copies all staged pairs from position 0. Returns true only if something was written.
   */
  public boolean uploadIfDirty()
  {
    if(this.dirty)
    {
      ((Buffer) getBuffer()).position(0);
      getBuffer().put(this.values);
      this.dirty = false;
      return true;
    }
    return false;
  }

  /**
   * Forces the next uploadIfDirty to write, even without a set call.
   */
  public void markDirty()
  {
    this.dirty = true;
  }
}
