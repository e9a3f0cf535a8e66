package app.buffer;

import java.nio.Buffer;

import render5.Color4;

/**
 * Writes go to a heap array, and the direct buffer changes only in uploadIfDirty. Reads of
 * getBuffer() before an upload see the old data.
 */
public class DirtyVec4Buffer extends Vec4Buffer
{
  private boolean dirty = false;
  private float[] values;

  public DirtyVec4Buffer(int paramInt)
  {
    super(paramInt);
    this.values = new float[paramInt * 4];
  }

  public void add(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    set(this.size, paramFloat1, paramFloat2, paramFloat3, paramFloat4);
    this.size += 1;
  }

  public void set(int paramInt, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    int i = paramInt * 4;
    this.values[i] = paramFloat1;
    this.values[(i + 1)] = paramFloat2;
    this.values[(i + 2)] = paramFloat3;
    this.values[(i + 3)] = paramFloat4;
    this.dirty = true;
  }

  public void set(int paramInt, Color4 paramColor4)
  {
    set(paramInt, paramColor4.red, paramColor4.green, paramColor4.blue, paramColor4.alpha);
  }

  public void add(Color4 paramColor4)
  {
    add(paramColor4.red, paramColor4.green, paramColor4.blue, paramColor4.alpha);
  }

  /**
   * Writes the whole staged array from position 0. Returns true only when data was written, and
   * clears the flag.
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
