/*
 * Stores triangle indices as three shorts per triangle in a direct, native-order buffer. add
 * appends at the triangle count held in size, set overwrites any triangle by index, and copy
 * builds a separate direct buffer with the same contents and count.
 */
package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import render5.ShortVector3;

public class IndexBuffer
{
   private boolean dirty = false;
   private ShortBuffer buffer;
   private int size;
   private int start = 0;
   private int step = 1;

   public IndexBuffer(int size)
   {
      // Each triangle takes three 2-byte shorts, so the argument is a triangle capacity: 10 gives
      // 60 bytes, or 30 shorts. The size field still starts at 0.
      ByteBuffer vbb = ByteBuffer.allocateDirect(size * 6);
      vbb.order(ByteOrder.nativeOrder());

      this.buffer = vbb.asShortBuffer();
   }

   public int getSize()
   {
      return this.size;
   }

   public void set(int index, ShortVector3 indices)
   {
      // Triangle n occupies shorts 3n to 3n+2, written in order from the moved position.
      int i = index * 3;
      ((Buffer) this.buffer).position(i);
      this.buffer.put(indices.shortX);
      this.buffer.put(indices.shortY);
      this.buffer.put(indices.shortZ);
   }

   public void set(int index, short first, short second, short third)
   {
      int i = index * 3;
      ((Buffer) this.buffer).position(i);
      this.buffer.put(first);
      this.buffer.put(second);
      this.buffer.put(third);
   }

   public Object clone()
   {
      return copy();
   }

   public void add(ShortVector3 indices)
   {
      set(this.size, indices);
      this.size += 1;
   }

   public void add(short first, short second, short third)
   {
      set(this.size, first, second, third);
      this.size += 1;
   }

   public ShortBuffer getBuffer()
   {
      return this.buffer;
   }

   public IndexBuffer copy()
   {
      ((Buffer) this.buffer).position(0);

      return new IndexBuffer(this.buffer, getSize());
   }

   public IndexBuffer(ShortBuffer source, int size)
   {
      // Copies from the source's position up to its limit, and copy rewinds the source first.
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect(source.limit() * 2);
      byteBuffer.order(ByteOrder.nativeOrder());
      this.buffer = byteBuffer.asShortBuffer();
      this.buffer.put(source);
      this.size = size;
   }
}
