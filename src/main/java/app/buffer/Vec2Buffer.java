/*
 * Holds x,y float pairs in a direct, native-order buffer. Each accessor first moves the shared
 * buffer position to the pair's slot and then does a relative get or put, so every call overwrites
 * the position left by the previous one.
 */
package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import render5.Vector2;

public class Vec2Buffer
{
  private FloatBuffer buffer;
  protected int size = 0;

  public Vec2Buffer(int capacity)
  {
    ByteBuffer vbb = ByteBuffer.allocateDirect(capacity * 8); // size * 4 * 2 = 8
    vbb.order(ByteOrder.nativeOrder());

    this.buffer = vbb.asFloatBuffer();
  }

  public float getY(int index)
  {
    ((Buffer) this.buffer).position(index * 2 + 1);
    // Reads y at slot 2*index+1, so index 3 reads slot 7.
    return this.buffer.get();
  }

  public void add(float x, float y)
  {
    set(this.size, x, y);
    this.size += 1;
  }

  public void setY(int index, float value)
  {
    ((Buffer) this.buffer).position(index * 2 + 1);
    this.buffer.put(value);
  }

  public Object clone()
  {
    return copy();
  }

  public void set(int index, float x, float y)
  {
    ((Buffer) this.buffer).position(index * 2);
    this.buffer.put(x);
    this.buffer.put(y);
  }

  public void set(int index, Vector2 vector)
  {
    ((Buffer) this.buffer).position(index * 2);
    this.buffer.put(vector.x);
    this.buffer.put(vector.y);
  }

  public void add(Vector2 vector)
  {
    set(this.size, vector);
    this.size += 1;
  }

  /**
   * Resets position to 0 and limit to capacity, but leaves size and the stored floats unchanged.
   */
  public void clear2()
  {
    ((Buffer) this.buffer).clear();
  }

  public int getSize()
  {
    return this.size;
  }

  public FloatBuffer getBuffer()
  {
    return this.buffer;
  }

  public Vec2Buffer copy()
  {
    ((Buffer) this.buffer).position(0);

    return new Vec2Buffer(this.buffer, getSize());
  }

  public Vec2Buffer(FloatBuffer source, int size)
  {
    // At four bytes per float, the new buffer holds exactly as many floats as the source's limit.
    // The put moves the source's position to that limit.
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(source.limit() * 4);
    byteBuffer.order(ByteOrder.nativeOrder());
    this.buffer = byteBuffer.asFloatBuffer();
    this.buffer.put(source);
    this.size = size;
  }
}
