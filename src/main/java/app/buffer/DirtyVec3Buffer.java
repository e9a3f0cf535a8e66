/*
 * Mirrors the inherited direct buffer with a heap array of x,y,z triples. Setters write the array
 * and mark it dirty, and get reads from the array, so reads need no upload. uploadIfDirty pushes
 * the whole array into the buffer once and clears the flag.
 */
package app.buffer;

import java.nio.Buffer;

import render5.Vector3;

public class DirtyVec3Buffer extends Vec3Buffer
{
  private float[] values;
  private boolean dirty = false;

  public DirtyVec3Buffer(int capacity)
  {
    super(capacity);
    this.values = new float[capacity * 3];
  }

  public Vector3 get(int index)
  {
    // Triple n starts at slot 3n, so index 2 reads slots 6, 7 and 8.
    int i = index * 3;
    return new Vector3(this.values[i], this.values[(i + 1)], this.values[(i + 2)]);
  }

  public void add(float x, float y, float z)
  {
    set(this.size, x, y, z);
    this.size += 1;
  }

  public void setX(int index, float value)
  {
    this.values[(index * 3)] = value;
    markDirty();
  }

  public void set(int index, float x, float y, float z)
  {
    int i = index * 3;
    this.values[i] = x;
    this.values[(i + 1)] = y;
    this.values[(i + 2)] = z;
    markDirty();
  }

  public void set(int index, Vector3 vector)
  {
    set(index, vector.x, vector.y, vector.z);
  }

  public void add(Vector3 vector)
  {
    add(vector.x, vector.y, vector.z);
  }

  public void clear3()
  {
    super.clear3();
    this.values = null;
  }

  public void setY(int index, float value)
  {
    this.values[(index * 3 + 1)] = value;
    markDirty();
  }

  public boolean uploadIfDirty()
  {
    if(this.dirty)
    {
      ((Buffer) getBuffer()).position(0);
      // The bulk put writes from the buffer's current position, so resetting the position to 0
      // first makes array slot 0 land at buffer index 0.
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
