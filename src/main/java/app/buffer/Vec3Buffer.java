package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import render5.Vector3;

/**
 * Direct, native-order float storage for (x, y, z) triples. size counts triples.
 */
public class Vec3Buffer
{
  private FloatBuffer buffer;
  protected int size = 0;

  public Vec3Buffer(int paramInt)
  {
    // Holds three 4-byte floats per triple. Adding past this capacity throws.
    ByteBuffer vbb = ByteBuffer.allocateDirect(paramInt * 12); // size * 4 * 3 = 12
    vbb.order(ByteOrder.nativeOrder());

    this.buffer = vbb.asFloatBuffer();
  }

  public Vector3 get(int index)
  {
    int i = index * 3;
    ((Buffer) this.buffer).position(i);
    // Java evaluates arguments left to right, so the three get calls read x, y and z in order.
    return new Vector3(this.buffer.get(), this.buffer.get(), this.buffer.get());
  }

  public void add(float paramFloat1, float paramFloat2, float paramFloat3)
  {
    set(this.size, paramFloat1, paramFloat2, paramFloat3);
    this.size += 1;
  }

  /**
   * Triple n starts at float n * 3. For example, triple 2 has its x at float 6.
   */
  public void setX(int paramInt, float paramFloat)
  {
    ((Buffer) this.buffer).position(paramInt * 3);
    this.buffer.put(paramFloat);
  }

  public Object clone()
  {
    return copy();
  }

  public void set(int paramInt, float paramFloat1, float paramFloat2, float paramFloat3)
  {
    ((Buffer) this.buffer).position(paramInt * 3);
    this.buffer.put(paramFloat1);
    this.buffer.put(paramFloat2);
    this.buffer.put(paramFloat3);
  }

  public void set(int paramInt, Vector3 paramVector3)
  {
    ((Buffer) this.buffer).position(paramInt * 3);
    this.buffer.put(paramVector3.x);
    this.buffer.put(paramVector3.y);
    this.buffer.put(paramVector3.z);
  }

  public void add(Vector3 paramVector3)
  {
    set(this.size, paramVector3);
    this.size += 1;
  }

  /**
   * Resets position and limit only. Data and size are kept.
   */
  public void clear3()
  {
    ((Buffer) this.buffer).clear();
  }

  /**
   * The y of triple n is at float n * 3 + 1.
   */
  public void setY(int paramInt, float paramFloat)
  {
    ((Buffer) this.buffer).position(paramInt * 3 + 1);
    this.buffer.put(paramFloat);
  }

  public int getSize()
  {
    return this.size;
  }

  public FloatBuffer getBuffer()
  {
    return this.buffer;
  }

  /**
   * Rewinds to 0 first so the copy starts at the first triple.
   */
  public Vec3Buffer copy()
  {
    ((Buffer) this.buffer).position(0);

    return new Vec3Buffer(this.buffer, getSize());
  }

  public Vec3Buffer(FloatBuffer paramFloatBuffer, int paramInt)
  {
    // Copies the whole capacity, not just size triples.
    ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(paramFloatBuffer.limit() * 4);
    localByteBuffer.order(ByteOrder.nativeOrder());
    this.buffer = localByteBuffer.asFloatBuffer();
    this.buffer.put(paramFloatBuffer);
    this.size = paramInt;
  }
}
