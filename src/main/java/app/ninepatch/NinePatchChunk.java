/*
 * Parses the serialized nine-patch chunk of a bitmap into stretch divisions, color hints and
 * content padding. The bytes are read in native order: a flag byte, three count bytes, two skipped
 * ints, four padding ints, one more skipped int, then the x divisions, y divisions and colors as
 * ints.
 */
package app.ninepatch;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;
    public Rect padding = new Rect();

    public static NinePatchChunk fromBytes(byte[] npcData) {
        ByteBuffer buffer = ByteBuffer.wrap(npcData)
                .order(ByteOrder.nativeOrder());

        // A zero first byte returns null instead of a chunk.
        if (buffer.get() == 0) {
            return null;
        }

        final NinePatchChunk chunk = new NinePatchChunk();
        // Counts are read as signed bytes, so a value above 127 becomes negative and the array
        // allocation throws.
        chunk.xDivs = new int[buffer.get()];
        chunk.yDivs = new int[buffer.get()];
        chunk.colors = new int[buffer.get()];

        // Divisions come as start and end pairs, so the x and y counts must be nonzero and even.
        // The color count is not checked.
        checkDivCount(chunk.xDivs.length);
        checkDivCount(chunk.yDivs.length);

        buffer.getInt();
        buffer.getInt();
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();
        buffer.getInt();

        // Data shorter than the counts require makes getInt throw BufferUnderflowException.
        readInts(chunk.xDivs, buffer);
        readInts(chunk.yDivs, buffer);
        readInts(chunk.colors, buffer);

        return chunk;
    }

    private static void checkDivCount(int length) {
        if (length == 0 || (length & 0x01) != 0) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    private static void readInts(int[] array, ByteBuffer buffer) {
        for (int i = 0, n = array.length; i < n; i++) {
            array[i] = buffer.getInt();
        }
    }
}
