/*
 * Keeps four floats per element in a direct, native-order buffer. Writes position the buffer at
 * 4*index and put the four values in order, add appends at size, and copy duplicates the contents
 * into a new direct buffer.
 */
package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import render5.Color4;

public class Vec4Buffer
{
  private FloatBuffer buffer;
  protected int size;

  /**
   * The argument is a capacity in elements; the size field still starts at the int default of 0.
   */
  public Vec4Buffer(int size)
  {
    ByteBuffer vbb = ByteBuffer.allocateDirect(size * 16); // size * 4 * 4 = 16
    vbb.order(ByteOrder.nativeOrder());

    buffer = vbb.asFloatBuffer();
  }

  public int getSize()
  {
    return this.size;
  }

  public void add(float x, float y, float z, float w)
  {
    set(this.size, x, y, z, w);
    this.size += 1;
  }

  public void set(int index, float x, float y, float z, float w)
  {
    int i = index * 4;
    ((Buffer) this.buffer).position(i);
    this.buffer.put(x);
    this.buffer.put(y);
    this.buffer.put(z);
    this.buffer.put(w);
  }

  public Object clone()
  {
    return copy();
  }

  /**
   * Writes the color's Scale fields, not its plain channel fields.
   */
  public void set(int index, Color4 color)
  {
    int i = index * 4;
    ((Buffer) this.buffer).position(i);
    this.buffer.put(color.redScale);
    this.buffer.put(color.greenScale);
    this.buffer.put(color.blueScale);
    this.buffer.put(color.alphaScale);
  }

  public void add(Color4 color)
  {
    set(this.size, color);
    this.size += 1;
  }

  public FloatBuffer getBuffer()
  {
    return this.buffer;
  }

  public Vec4Buffer copy()
  {
    ((Buffer) this.buffer).position(0);

    return new Vec4Buffer(this.buffer, getSize());
  }

  public Vec4Buffer(FloatBuffer source, int size)
  {
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(source.limit() * 4);
    byteBuffer.order(ByteOrder.nativeOrder());
    this.buffer = byteBuffer.asFloatBuffer();
    this.buffer.put(source);
    // Size comes from the caller and is not derived from the source.
    this.size = size;
  }
}
