/*
 * Batches four-float writes in a heap array and copies them into the inherited direct buffer only
 * when uploadIfDirty finds the dirty flag set.
 */
package app.buffer;

import java.nio.Buffer;

import render5.Color4;

public class DirtyVec4Buffer extends Vec4Buffer
{
  private boolean dirty = false;
  private float[] values;

  public DirtyVec4Buffer(int capacity)
  {
    super(capacity);
    this.values = new float[capacity * 4];
  }

  public void add(float x, float y, float z, float w)
  {
    set(this.size, x, y, z, w);
    this.size += 1;
  }

  public void set(int index, float x, float y, float z, float w)
  {
    int i = index * 4;
    this.values[i] = x;
    this.values[(i + 1)] = y;
    this.values[(i + 2)] = z;
    this.values[(i + 3)] = w;
    this.dirty = true;
  }

  /**
   * Uses the color's red, green, blue and alpha fields, while the parent's set(int, Color4) writes
   * the Scale fields.
   */
  public void set(int index, Color4 color)
  {
    set(index, color.red, color.green, color.blue, color.alpha);
  }

  public void add(Color4 color)
  {
    add(color.red, color.green, color.blue, color.alpha);
  }

  /**
   * Returns true only when a copy took place.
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
}
