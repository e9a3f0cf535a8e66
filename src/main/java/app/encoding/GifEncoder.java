/*
 * Writes the GIF straight to the stream as frames arrive. The first addFrame writes the header,
 * the screen size taken from that first frame and, when repeat is 0 or more, the looping
 * extension. Every addFrame then writes a control block with the delay and an image block, and
 * finish writes the trailer. Colours are reduced by counting pixels in 4096 buckets of 4 bits per
 * channel, keeping the 256 most frequent buckets, and mapping each bucket to its nearest palette
 * entry once.
 */
package app.encoding;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF (GIF89a) frame by frame: setOutput, then addFrame for each bitmap, then
 * finish. Each frame gets its own 256-colour table from the colours most used in it (sampled
 * every few pixels, fewer as the quality number grows) and its pixels go through LzwEncoder.
 */
public class GifEncoder {
    private OutputStream out;
    private int repeat = -1;
    private int delay;
    private int sample = 10;
    private boolean started;
    private int width;
    private int height;

    public void setOutput(OutputStream out) {
        this.out = out;
        // Clearing started makes the next addFrame write a fresh header to the new stream.
        started = false;
    }

    /** Times the animation repeats; 0 for ever, -1 (the default) to play once. */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /** Delay after each frame, in milliseconds. */
    public void setDelay(int ms) {
        // Stored in hundredths of a second, rounded: 75 ms becomes 8, and 40 ms becomes 4.
        delay = Math.round(ms / 10f);
    }

    /** 1 samples every pixel for the colour table; larger numbers sample fewer (every n/10th). */
    public void setQuality(int quality) {
        // Quality 25 gives a step of 2; anything below 20, including 0 or negatives, gives 1.
        sample = Math.max(1, quality / 10);
    }

    /**
     * Returns false without writing when no stream or frame is given; an IOException also returns
     * false, possibly after part of the frame was written.
     */
    public boolean addFrame(Bitmap frame) {
        if (out == null || frame == null) {
            return false;
        }
        try {
            if (!started) {
                // Later frames are cut to this size: a larger frame is cropped, and a smaller one
                // leaves the uncovered pixels 0, read as black.
                width = frame.getWidth();
                height = frame.getHeight();
                writeString("GIF89a");
                writeShort(width);
                writeShort(height);
                out.write(0); // no global colour table
                // Background colour index and pixel aspect ratio, both 0.
                out.write(0);
                out.write(0);
                // The NETSCAPE2.0 application extension that carries the loop count.
                if (repeat >= 0) {
                    out.write(0x21);
                    out.write(0xff);
                    out.write(11);
                    writeString("NETSCAPE2.0");
                    out.write(3);
                    out.write(1);
                    writeShort(repeat);
                    out.write(0);
                }
                started = true;
            }
            int[] argb = new int[width * height];
            int w = Math.min(width, frame.getWidth());
            int h = Math.min(height, frame.getHeight());
            frame.getPixels(argb, 0, width, 0, 0, w, h);
            int[] palette = palette(argb);
            byte[] indexed = index(argb, palette);

            out.write(0x21); // graphic control extension
            out.write(0xf9);
            out.write(4);
            // Packed field 0: no disposal method and no transparent colour.
            out.write(0);
            writeShort(delay);
            out.write(0);
            out.write(0);

            out.write(0x2c); // image descriptor with a local colour table of 256 entries
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // 0x80 flags a local colour table, and 7 means 2^(7+1) = 256 entries, matching the
            // palette array.
            out.write(0x80 | 7);
            for (int color : palette) {
                out.write((color >> 16) & 0xff);
                out.write((color >> 8) & 0xff);
                out.write(color & 0xff);
            }
            new LzwEncoder(width, height, indexed, 8).writeHeader(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (out == null || !started) {
            return false;
        }
        try {
            out.write(0x3b);
            out.flush();
            started = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The 256 most used colours, counted in 4-bit-per-channel buckets. */
    private int[] palette(int[] argb) {
        int[] counts = new int[4096];
        // Only every sample-th pixel is counted, so with step 10 a 100x100 frame counts 1,000
        // pixels.
        for (int i = 0; i < argb.length; i += sample) {
            counts[bucket(argb[i])]++;
        }
        int[] palette = new int[256];
        for (int p = 0; p < palette.length; p++) {
            // Each pass picks the bucket with the highest remaining count and zeroes it, and ties
            // go to the lower bucket number. If fewer than 256 buckets were seen, the rest of the
            // palette stays 0, black.
            int best = -1;
            for (int b = 0; b < counts.length; b++) {
                if (counts[b] > 0 && (best < 0 || counts[b] > counts[best])) {
                    best = b;
                }
            }
            if (best < 0) {
                break;
            }
            counts[best] = 0;
            // Scales each 4-bit channel back to 8 bits by multiplying by 17, so 0xf becomes 255
            // and 0x8 becomes 136.
            palette[p] = ((best >> 8) * 17) << 16 | (((best >> 4) & 0xf) * 17) << 8 | (best & 0xf) * 17;
        }
        return palette;
    }

    private static int bucket(int color) {
        // Keeps the top 4 bits of red, green and blue and drops alpha: 0xFF12AB34 gives 0x1A3.
        return ((color >> 20) & 0xf) << 8 | ((color >> 12) & 0xf) << 4 | ((color >> 4) & 0xf);
    }

    private byte[] index(int[] argb, int[] palette) {
        int[] nearest = new int[4096];
        java.util.Arrays.fill(nearest, -1);
        byte[] indexed = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int b = bucket(argb[i]);
            // Remembers the nearest palette index per bucket, so each bucket is searched at most
            // once and all its pixels share one index.
            if (nearest[b] < 0) {
                nearest[b] = closest(argb[i], palette);
            }
            // Indexes 128 to 255 become negative bytes but keep the same bits.
            indexed[i] = (byte) nearest[b];
        }
        return indexed;
    }

    private static int closest(int color, int[] palette) {
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, bl = color & 0xff;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = r - ((palette[i] >> 16) & 0xff);
            int dg = g - ((palette[i] >> 8) & 0xff);
            int db = bl - (palette[i] & 0xff);
            // Squared RGB distance; the first entry with the smallest distance wins, so repeated
            // black entries resolve to the earliest.
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    private void writeShort(int value) throws IOException {
        // GIF numbers are little-endian: 300 is written as 44, then 1.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Each char is cut to its low byte, so only ASCII text comes out intact.
            out.write((byte) s.charAt(i));
        }
    }
}
