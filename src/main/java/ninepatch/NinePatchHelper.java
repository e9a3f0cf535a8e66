/*
 * Turns a plain bitmap that carries nine-patch marks in its one-pixel border into a Bitmap with a
 * nine-patch chunk attached. decodeNinePatch decodes the stream, createChunk reads stretch
 * divisions from the top row and left column, and computePadding writes padding from the bottom
 * row and right column into the same byte array. The border is then cropped off and the chunk is
 * set into a private Bitmap field by reflection. getPadding reads the padding back from the
 * offsets computePadding writes, and every integer is stored little-endian.
 */
package ninepatch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import app.util2.BitmapUtils;
import app.util2.IoUtils;

public class NinePatchHelper {

    private static void computePadding(Bitmap bitmap, byte chunk[]) {
        // Padding slots in the 32-byte header, read back by getPadding as left, right, top and
        // bottom.
        int htOffset = 12;
        int hbOffset = 16;
        int vtOffset = 20;
        int vbOffset = 24;

        int width = bitmap.getWidth();
        int[] pixels = new int[width-2];
        // Reads the bottom row, skipping both corner pixels.
        bitmap.getPixels(pixels, 0, width-2, 1, bitmap.getHeight()-1, width-2, 1);
        for (int i=0; i<width-2; i++) {
            // For an inner row of 10 pixels with black at 3 through 7, left padding is 3 and right
            // padding is 10 - 7 - 1 = 2.
            if (Color.BLACK == pixels[i]) {
                putInt(chunk, htOffset, i);
                break;
            }
        }
        for (int i=width-2-1; i>=0; i--) {
            if (Color.BLACK == pixels[i]) {
                putInt(chunk, hbOffset, width-2-i-1);
                break;
            }
        }

        int height = bitmap.getHeight();
        int[] rpixels = new int[height-2];
        // Reads the rightmost column, skipping both corner pixels.
        bitmap.getPixels(rpixels, 0, 1, bitmap.getWidth()-1, 1, 1, height-2);
        for (int i=0; i<height-2; i++) {
            if (Color.BLACK == rpixels[i]) {
                putInt(chunk, vtOffset, i);
                break;
            }
        }
        for (int i=height-2-1; i>=0; i--) {
            if (Color.BLACK == rpixels[i]) {
                putInt(chunk, vbOffset, height-2-i-1);
                break;
            }
        }
    }

    public static Bitmap decodeNinePatch(InputStream is) throws IOException, IllegalAccessException, NoSuchFieldException {
        Bitmap bitmap = BitmapUtils.decodeStream(is);
        // A bitmap that already carries a chunk is returned as decoded.
        if (bitmap.getNinePatchChunk() != null) return bitmap;
        byte[] chunk = createChunk(bitmap);
        // Without valid border marks the bitmap is returned uncropped.
        if (!NinePatch.isNinePatchChunk(chunk)) return bitmap;

        // Above API 28 the bitmap is returned with its border still present and no chunk attached.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) return bitmap;

        // Crops the one-pixel mark border; the source bitmap is recycled, so only the returned
        // bitmap is usable.
        Bitmap ret = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        bitmap.recycle();

        // Throws NoSuchFieldException if the Bitmap class has no such field.
        Field ninePatchField = ret.getClass().getDeclaredField("mNinePatchChunk");
        ninePatchField.setAccessible(true);
        ninePatchField.set(ret, chunk);
        return ret;
    }

    private static int readInt(byte[] ninePatchChunk, int offset) {
        int value = ninePatchChunk[offset] & 0xff;
        value |= (ninePatchChunk[offset + 1] & 0xff) << 8;
        value |= (ninePatchChunk[offset + 2] & 0xff) << 16;
        // No mask is needed on the top byte because the shift by 24 pushes any sign-extension bits
        // out.
        value |= ninePatchChunk[offset + 3] << 24;
        return value;
    }

    public static byte[] createChunk(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        //serialized nine-patch chunk.
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();

        //reserve 32 zero bytes for the chunk header.
        for (int i = 0; i < 32; i ++) {
            // Header placeholder; counts and padding are patched into these bytes after the body
            // is written.
            chunk.write(0);
        }

        //width list of separator.
        //ignore mark pixel and border pixel.
        int[] xDivs = new int[width - 2];
        bitmap.getPixels(xDivs, 0, width, 1, 0, width - 2, 1);
        boolean xFirstBlocker = xDivs[0] == Color.BLACK;
        boolean xLastBlocker = xDivs[xDivs.length - 1] == Color.BLACK;
        int currColor = 0, xTotal = 0;
        for (int i = 0; i < xDivs.length; i ++) {
            // Each colour change records a division; currColor starts at 0, so inner pixels
            // [clear, black, black, clear] give divisions 1 and 3, xTotal 2, xBlocks 3.
            if (currColor != xDivs[i]) {
                xTotal += 1;
                writeInt(chunk, i);
                currColor = xDivs[i];
            }
        }
        // A stretch running to the edge is closed with a division at the row length.
        if (xLastBlocker) {
            xTotal ++;
            writeInt(chunk, xDivs.length);
        }
        // Blocks number one more than the divisions, minus one for each division sitting on an
        // edge.
        int xBlocks = xTotal + 1;//default add a divide mark.
        if (xFirstBlocker) {
            xBlocks --;
        }
        if (xLastBlocker) {
            xBlocks --;
        }

        int[] yDivs = new int[height - 2];
        // Reads the left column, rows 1 to height-2.
        bitmap.getPixels(yDivs, 0, 1, 0, 1, 1, yDivs.length);
        boolean yFirstBlocker = yDivs[0] == Color.BLACK;
        boolean yLastBlocker = yDivs[yDivs.length - 1] == Color.BLACK;
        currColor = 0;
        int yTotal = 0;
        for (int i = 0; i < yDivs.length; i ++) {
            if (currColor != yDivs[i]) {
                yTotal += 1;
                writeInt(chunk, i);
                currColor = yDivs[i];
            }
        }
        if (yLastBlocker) {
            yTotal ++;
            writeInt(chunk, yDivs.length);
        }
        int yBlocks = yTotal + 1; //default add a divide mark.
        if (yFirstBlocker) {
            yBlocks --;
        }
        if (yLastBlocker) {
            yBlocks --;
        }

        //color entries, one per block, each set to 1.
        int radius = xBlocks * yBlocks;
        // Writes one colour entry per block, xBlocks times yBlocks in all.
        for (int i = 0; i < radius; i++) {
            writeInt(chunk, 1);
        }
        byte[] bytes = chunk.toByteArray();
        // Byte 0 is set to 1; bytes 1 to 3 hold the x and y division counts and the colour count,
        // each stored as a single byte.
        bytes[0] = 0x01;
        bytes[1] = (byte) xTotal;
        bytes[2] = (byte) yTotal;
        bytes[3] = (byte) radius;

        // compute padding, insert into bytes
        computePadding(bitmap, bytes);

        IoUtils.closeQuietly(chunk);
        return bytes;
    }

    public static void getPadding(byte[] ninePatchChunk, Rect outputPadding) {
        // Offsets match the ones computePadding writes.
        outputPadding.left = readInt(ninePatchChunk, 12);
        outputPadding.right = readInt(ninePatchChunk, 12 + 4);
        outputPadding.top = readInt(ninePatchChunk, 12 + 8);
        outputPadding.bottom = readInt(ninePatchChunk, 12 + 12);

    }

    // little-endian
    private static void writeInt(OutputStream stream, int value) throws IOException {
        // Low byte first.
        stream.write(value & 0xff);
        stream.write((value >> 8) & 0xff);
        stream.write((value >> 16) & 0xff);
        stream.write((value >> 24) & 0xff);
    }

    /**
     * Same little-endian layout as writeInt, but overwrites bytes already in the array.
     */
    private static void putInt(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
        bytes[offset + 2] = (byte) (value >> 16);
        bytes[offset + 3] = (byte) (value >> 24);
    }
}
