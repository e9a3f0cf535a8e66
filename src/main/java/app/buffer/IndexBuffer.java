package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import render5.ShortVector3;

/**
 * Triangle index storage: three shorts per entry, in native order.
 */
public class IndexBuffer
{
   private boolean dirty = false;
   private ShortBuffer buffer;
   private int size;
   private int start = 0;
   private int step = 1;

   public IndexBuffer(int size)
   {
      // Holds three 2-byte shorts per triangle. Adding past this capacity throws.
      ByteBuffer vbb = ByteBuffer.allocateDirect(size * 6);
      vbb.order(ByteOrder.nativeOrder());

      this.buffer = vbb.asShortBuffer();
   }

   public int getSize()
   {
      return this.size;
   }

   public void set(int paramInt, ShortVector3 paramShortVector3)
   {
      // Triangle n starts at short n * 3. Writes move the buffer position.
      int i = paramInt * 3;
      ((Buffer) this.buffer).position(i);
      this.buffer.put(paramShortVector3.shortX);
      this.buffer.put(paramShortVector3.shortY);
      this.buffer.put(paramShortVector3.shortZ);
   }

   public void set(int paramInt, short paramShort1, short paramShort2, short paramShort3)
   {
      int i = paramInt * 3;
      ((Buffer) this.buffer).position(i);
      this.buffer.put(paramShort1);
      this.buffer.put(paramShort2);
      this.buffer.put(paramShort3);
   }

   public Object clone()
   {
      // Returns a deep copy made by copy().
      return copy();
   }

   public void add(ShortVector3 paramShortVector3)
   {
      set(this.size, paramShortVector3);
      this.size += 1;
   }

   public void add(short paramShort1, short paramShort2, short paramShort3)
   {
      set(this.size, paramShort1, paramShort2, paramShort3);
      this.size += 1;
   }

   public ShortBuffer getBuffer()
   {
      return this.buffer;
   }

   /**
    * Rewinds to 0 first because the copy constructor reads from the current position.
    */
   public IndexBuffer copy()
   {
      ((Buffer) this.buffer).position(0);

      return new IndexBuffer(this.buffer, getSize());
   }

   public IndexBuffer(ShortBuffer paramShortBuffer, int paramInt)
   {
      // Copies every short up to the limit, not just size triangles.
      ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(paramShortBuffer.limit() * 2);
      localByteBuffer.order(ByteOrder.nativeOrder());
      this.buffer = localByteBuffer.asShortBuffer();
      this.buffer.put(paramShortBuffer);
      this.size = paramInt;
   }
}
