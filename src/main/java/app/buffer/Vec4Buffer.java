package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import render5.Color4;

/**
 * Direct, native-order float storage for four-component elements. size counts elements, not
 * floats.
 */
public class Vec4Buffer
{
  private FloatBuffer buffer;
  protected int size;

  public Vec4Buffer(int size)
  {
    // Holds four 4-byte floats per element. Adding past this capacity throws.
    ByteBuffer vbb = ByteBuffer.allocateDirect(size * 16); // size * 4 * 4 = 16
    vbb.order(ByteOrder.nativeOrder());

    buffer = vbb.asFloatBuffer();
  }

  public int getSize()
  {
    return this.size;
  }

  public void add(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    set(this.size, paramFloat1, paramFloat2, paramFloat3, paramFloat4);
    this.size += 1;
  }

  public void set(int paramInt, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    // Element n starts at float n * 4. Each write moves the buffer position past the element.
    int i = paramInt * 4;
    ((Buffer) this.buffer).position(i);
    this.buffer.put(paramFloat1);
    this.buffer.put(paramFloat2);
    this.buffer.put(paramFloat3);
    this.buffer.put(paramFloat4);
  }

  public Object clone()
  {
    // Returns a deep copy made by copy(), not a shared view.
    return copy();
  }

  public void set(int paramInt, Color4 paramColor4)
  {
    int i = paramInt * 4;
    ((Buffer) this.buffer).position(i);
    this.buffer.put(paramColor4.redScale);
    this.buffer.put(paramColor4.greenScale);
    this.buffer.put(paramColor4.blueScale);
    this.buffer.put(paramColor4.alphaScale);
  }

  public void add(Color4 paramColor4)
  {
    set(this.size, paramColor4);
    this.size += 1;
  }

  public FloatBuffer getBuffer()
  {
    return this.buffer;
  }

  /**
   * The rewind is required because the copy constructor reads from the current position.
   */
  public Vec4Buffer copy()
  {
    ((Buffer) this.buffer).position(0);

    return new Vec4Buffer(this.buffer, getSize());
  }

  public Vec4Buffer(FloatBuffer paramFloatBuffer, int paramInt)
  {
    // Sized from the limit, so the whole capacity is copied, including slots past size.
    ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(paramFloatBuffer.limit() * 4);
    localByteBuffer.order(ByteOrder.nativeOrder());
    this.buffer = localByteBuffer.asFloatBuffer();
    this.buffer.put(paramFloatBuffer);
    this.size = paramInt;
  }
}
