/*
 * Keeps a heap copy of the inherited buffer's x,y pairs. Setters write only to the array and set a
 * dirty flag, and uploadIfDirty later copies the whole array into the direct buffer in one bulk
 * put.
 */
package app.buffer;

import java.nio.Buffer;

import render5.Vector2;

public class DirtyVec2Buffer extends Vec2Buffer
{
  /**
   * Holds interleaved pairs, with pair n at slots 2n and 2n+1, sized from the constructor
   * capacity.
   */
  private float[] values;
  private boolean dirty = false;

  public DirtyVec2Buffer(int capacity)
  {
    super(capacity);
    this.values = new float[capacity * 2];
  }

  public float getY(int index)
  {
    return this.values[(index * 2 + 1)];
  }

  public void add(float x, float y)
  {
    set(this.size, x, y);
    this.size += 1;
  }

  public void setY(int index, float value)
  {
    this.values[(index * 2 + 1)] = value;
    markDirty();
  }

  public void set(int index, float x, float y)
  {
    int i = index * 2;
    this.values[i] = x;
    this.values[(i + 1)] = y;
    markDirty();
  }

  public void set(int index, Vector2 vector)
  {
    set(index, vector.x, vector.y);
  }

  public void add(Vector2 vector)
  {
    add(vector.x, vector.y);
  }

  public void clear2()
  {
    super.clear2();
    this.values = null;
  }

  public boolean uploadIfDirty()
  {
    if(this.dirty)
    {
      ((Buffer) getBuffer()).position(0);
      // Copies every slot of the array, including unused ones past size, starting at buffer index
      // 0.
      getBuffer().put(this.values);
      this.dirty = false;
      return true;
    }
    return false;
  }

  public void markDirty()
  {
    this.dirty = true;
  }
}
