package app.buffer;

import java.nio.Buffer;

import render5.Vector3;

/**
 * Staged version of Vec3Buffer. Writes go to values and reach the direct buffer only through
 * uploadIfDirty.
 */
public class DirtyVec3Buffer extends Vec3Buffer
{
  private float[] values;
  private boolean dirty = false;

  public DirtyVec3Buffer(int paramInt)
  {
    super(paramInt);
    this.values = new float[paramInt * 3];
  }

  /**
   * Reads the staged array, which includes writes that have not been uploaded yet.
   */
  public Vector3 get(int index)
  {
    int i = index * 3;
    return new Vector3(this.values[i], this.values[(i + 1)], this.values[(i + 2)]);
  }

  public void add(float paramFloat1, float paramFloat2, float paramFloat3)
  {
    set(this.size, paramFloat1, paramFloat2, paramFloat3);
    this.size += 1;
  }

  public void setX(int paramInt, float paramFloat)
  {
    this.values[(paramInt * 3)] = paramFloat;
    markDirty();
  }

  public void set(int paramInt, float paramFloat1, float paramFloat2, float paramFloat3)
  {
    int i = paramInt * 3;
    this.values[i] = paramFloat1;
    this.values[(i + 1)] = paramFloat2;
    this.values[(i + 2)] = paramFloat3;
    markDirty();
  }

  public void set(int paramInt, Vector3 paramVector3)
  {
    set(paramInt, paramVector3.x, paramVector3.y, paramVector3.z);
  }

  public void add(Vector3 paramVector3)
  {
    add(paramVector3.x, paramVector3.y, paramVector3.z);
  }

  /**
   * Drops the staged array. Later get, set or upload with pending changes throws
   * NullPointerException.
   */
  public void clear3()
  {
    super.clear3();
    this.values = null;
  }

  public void setY(int paramInt, float paramFloat)
  {
    this.values[(paramInt * 3 + 1)] = paramFloat;
    markDirty();
  }

  /**
   * Writes the full staged array from position 0 and clears the flag. Returns true only when data
   * was uploaded.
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
   * Forces the next uploadIfDirty to write.
   */
  public void markDirty()
  {
    this.dirty = true;
  }
}
