/*
 * Compresses an array of pixel indexes with variable-width LZW and writes it in the GIF image-data
 * layout: one minimum-code-size byte, sub-blocks of at most 254 bytes each preceded by their
 * length, and a zero terminator. writeHeader sets the pixel count and read position, then calls
 * encode. encode walks the pixels and looks up each prefix-plus-pixel string in an open-addressed
 * hash table, passing codes to outputCode. outputCode packs codes into an accumulator, low bits
 * first, and hands whole bytes to writeByte, which batches them in packetBuffer. Code width starts
 * at minCodeSize + 1 bits, grows as the table fills and drops back to the start width after each
 * clear code.
 */
package app.encoding;

import java.io.IOException;
import java.io.OutputStream;

class LzwEncoder {
    private int width;
    private int height;
    private byte[] pixels;
    private int minCodeSize;
    /**
     * Counts the pixels still to read; writeHeader sets it to width * height and readPixel
     * decrements it.
     */
    private int bitsRemaining;
    private int pixelIndex;
    int bufferCount;
    int maxBits = BITS;
    /**
     * 4096 codes fit in 12 bits; once nextCode reaches this, encode resets the table instead of
     * adding entries.
     */
    int maxEntries = 1 << maxBits;
    int initCodeSize;
    int codeSize;
    int clearCode;
    int endCode;
    int nextCode;
    int maxCode;
    boolean clearFlag;
    int accumulator;
    int accumulatedBits;
    int hashSize = HSIZE;
    /**
     * bitMasks[n] keeps the low n bits; outputCode uses it to drop stale bits above the valid
     * count in the accumulator.
     */
    int[] bitMasks = new int[]{
            0,
            0x0001, 0x0003, 0x0007, 0x000F,
            0x001F, 0x003F, 0x007F, 0x00FF,
            0x01FF, 0x03FF, 0x07FF, 0x0FFF,
            0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF
    };
    /**
     * Each slot holds the key pixel << 12 plus prefix, or -1 when empty; codeTable holds the code
     * assigned to the same slot.
     */
    int[] hashCodes = new int[HSIZE];
    int[] codeTable = new int[HSIZE];
    byte[] packetBuffer;
    private static final int EOF = -1;
    private static final int BITS = 12;
    static final int HSIZE = 5003;

    LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
        packetBuffer = new byte[256];
        nextCode = 0;
        clearFlag = false;
        accumulator = 0;
        accumulatedBits = 0;
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        minCodeSize = Math.max(2, colorDepth);
    }

    /**
     * Returns the next pixel as 0..255 and advances, or EOF once the counted pixels are used up.
     */
    private int readPixel() {
        if (bitsRemaining == 0) {
            return EOF;
        } else {
            --bitsRemaining;
            int pixelValue = pixels[pixelIndex++] & 0xFF;
            return pixelValue;
        }
    }

    final int maskForBits(int bitCount) {
        return (1 << bitCount) - 1;
    }

    void writeByte(byte b, OutputStream outputStream) throws IOException {
        packetBuffer[bufferCount++] = b;
        // Sends a sub-block once 254 bytes are queued, so its length always fits in one byte.
        if (bufferCount >= 254) {
            flushPacket(outputStream);
        }
    }

    void resetTable(OutputStream outputStream) throws IOException {
        clearHashTable(hashSize);
        nextCode = clearCode + 2;
        // clearFlag is set before the write so the clear code goes out at the current width, and
        // outputCode then drops back to the start width.
        clearFlag = true;
        outputCode(clearCode, outputStream);
    }

    void clearHashTable(int size) {
        for (int i = 0; i < size; ++i) {
            hashCodes[i] = -1;
        }
    }

    void encode(int initCodeSize, OutputStream outputStream) throws IOException {
        this.initCodeSize = initCodeSize;
        clearFlag = false;
        codeSize = initCodeSize;
        maxCode = maskForBits(codeSize);
        // Shift binds more loosely than minus: with initCodeSize 9 this gives clear code 256, end
        // code 257, first free code 258 and maxCode 511.
        clearCode = 1 << initCodeSize - 1;
        endCode = clearCode + 1;
        nextCode = clearCode + 2;
        bufferCount = 0;
        int prefix = readPixel();

        // shift that spreads the pixel value over the hash table
        int hashShift = 0;
        // 5003 doubles four times before passing 65536, so hashShift becomes 8 - 4 = 4 and the
        // index pixel << 4 ^ prefix stays below 4096, inside the 5003-slot table.
        for (int size = hashSize; size < 65536; size *= 2) {
            ++hashShift;
        }

        hashShift = 8 - hashShift;
        int codeAddress = hashSize;
        clearHashTable(codeAddress);
        outputCode(clearCode, outputStream);

        nextPixel:
        for (int pixelValue; (pixelValue = readPixel()) != EOF; ) {
            // Key for the string prefix followed by pixelValue; the 12-bit shift keeps the prefix
            // code in the low bits.
            int codeHash = (pixelValue << maxBits) + prefix;
            int i = pixelValue << hashShift ^ prefix;
            int hash;
            if (hashCodes[i] == codeHash) {
                prefix = codeTable[i];
            } else {
                if (hashCodes[i] >= 0) {
                    // A collision is resolved by stepping backward by hashSize - i and wrapping at
                    // the table start; slot 0 uses a step of 1.
                    hash = codeAddress - i;
                    if (i == 0) {
                        hash = 1;
                    }

                    do {
                        if ((i -= hash) < 0) {
                            i += codeAddress;
                        }

                        if (hashCodes[i] == codeHash) {
                            prefix = codeTable[i];
                            // The extended string is already known, so keep growing it with the
                            // next pixel.
                            continue nextPixel;
                        }
                    } while (hashCodes[i] >= 0);
                }

                // No match: emit the current string's code, start a new string from this pixel,
                // and store the extended string in the empty slot i unless the table is full.
                outputCode(prefix, outputStream);
                prefix = pixelValue;
                if (nextCode < maxEntries) {
                    codeTable[i] = nextCode++;
                    hashCodes[i] = codeHash;
                } else {
                    resetTable(outputStream);
                }
            }
        }

        // Emits the last pending string and then the end code, which also pads and flushes the
        // final sub-block.
        outputCode(prefix, outputStream);
        outputCode(endCode, outputStream);
    }

    void writeHeader(OutputStream out) throws IOException {
        out.write(minCodeSize);
        // Must be set before encode, which reads pixels from index 0 up to this count.
        bitsRemaining = width * height;
        pixelIndex = 0;
        encode(minCodeSize + 1, out);
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    void flushPacket(OutputStream outputStream) throws IOException {
        if (bufferCount > 0) {
            outputStream.write(bufferCount);
            outputStream.write(packetBuffer, 0, bufferCount);
            bufferCount = 0;
        }
    }

    void outputCode(int code, OutputStream stream) throws IOException {
        // Keeps only the accumulatedBits valid low bits before placing the new code above them.
        accumulator &= bitMasks[accumulatedBits];
        if (accumulatedBits > 0) {
            accumulator |= (code << accumulatedBits);
        } else {
            accumulator = code;
        }

        accumulatedBits += codeSize;

        // Emits whole bytes, low bits first; fewer than 8 bits stay pending for the next code.
        while (accumulatedBits >= 8) {
            writeByte((byte) (accumulator & 0xff), stream);
            accumulator >>= 8;
            accumulatedBits -= 8;
        }

        // Width grows once nextCode passes maxCode, for example from 9 to 10 bits after code 511
        // is assigned. At 12 bits maxCode becomes 4096, which nextCode never exceeds, so growth
        // stops there.
        if (nextCode > maxCode || clearFlag) {
            if (clearFlag) {
                maxCode = maskForBits(codeSize = initCodeSize);
                clearFlag = false;
            } else {
                ++codeSize;

                if (codeSize == maxBits) {
                    maxCode = maxEntries;
                } else {
                    maxCode = maskForBits(codeSize);
                }
            }
        }

        if (code == endCode) {
            // Writes the partial last byte, then flushes whatever is left in the packet.
            while (accumulatedBits > 0) {
                writeByte((byte) (accumulator & 0xff), stream);
                accumulator >>= 8;
                accumulatedBits -= 8;
            }

            flushPacket(stream);
        }
    }

}
