/*
 * Stores x,y,z triples in a direct, native-order float buffer addressed by triple index. Each read
 * or write first positions the buffer at 3*index plus the component offset. add appends at size
 * and then increments it.
 */
package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import render5.Vector3;

public class Vec3Buffer
{
  private FloatBuffer buffer;
  protected int size = 0;

  public Vec3Buffer(int capacity)
  {
    ByteBuffer vbb = ByteBuffer.allocateDirect(capacity * 12); // size * 4 * 3 = 12
    vbb.order(ByteOrder.nativeOrder());

    this.buffer = vbb.asFloatBuffer();
  }

  public Vector3 get(int index)
  {
    int i = index * 3;
    ((Buffer) this.buffer).position(i);
    // Java evaluates arguments left to right, so the three relative gets yield x, y and z in
    // order.
    return new Vector3(this.buffer.get(), this.buffer.get(), this.buffer.get());
  }

  public void add(float x, float y, float z)
  {
    set(this.size, x, y, z);
    this.size += 1;
  }

  public void setX(int index, float value)
  {
    ((Buffer) this.buffer).position(index * 3);
    this.buffer.put(value);
  }

  public Object clone()
  {
    return copy();
  }

  public void set(int index, float x, float y, float z)
  {
    ((Buffer) this.buffer).position(index * 3);
    this.buffer.put(x);
    this.buffer.put(y);
    this.buffer.put(z);
  }

  public void set(int index, Vector3 vector)
  {
    ((Buffer) this.buffer).position(index * 3);
    this.buffer.put(vector.x);
    this.buffer.put(vector.y);
    this.buffer.put(vector.z);
  }

  public void add(Vector3 vector)
  {
    set(this.size, vector);
    this.size += 1;
  }

  /**
   * Resets only the position and limit; size and the contents stay.
   */
  public void clear3()
  {
    ((Buffer) this.buffer).clear();
  }

  public void setY(int index, float value)
  {
    ((Buffer) this.buffer).position(index * 3 + 1);
    // y sits one slot after x, so index 2 writes slot 7.
    this.buffer.put(value);
  }

  public int getSize()
  {
    return this.size;
  }

  public FloatBuffer getBuffer()
  {
    return this.buffer;
  }

  public Vec3Buffer copy()
  {
    ((Buffer) this.buffer).position(0);

    // With the position reset to 0, the new buffer receives everything from the start up to the
    // limit, along with the same size count.
    return new Vec3Buffer(this.buffer, getSize());
  }

  public Vec3Buffer(FloatBuffer source, int size)
  {
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(source.limit() * 4);
    byteBuffer.order(ByteOrder.nativeOrder());
    this.buffer = byteBuffer.asFloatBuffer();
    this.buffer.put(source);
    this.size = size;
  }
}
