/*
 * Decodes a whole GIF into a list of full-size bitmaps by walking the raw bytes block by block; it
 * never decodes the LZW data itself. read() loads the stream into a byte array and advances
 * streamPos over the header, the extensions and the image blocks. Each image block is wrapped with
 * the header and any pending graphic control bytes into a one-frame GIF, which composeFrame()
 * decodes with BitmapFactory and draws over the previous result. updateLastFrame() then carries
 * that result and its disposal forward and clears per-frame state, so frames must be processed
 * strictly in file order. getFrame() and getFrameCount() read the stored results after read()
 * returns.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * GIF Image decoder
 */
public class GifDecoder {

	protected int width; // full image width
    protected int height; // full image height

    private final GifDecoder self = this;
    /**
     * Result code returned by read(): reset() sets 0 and a null stream sets 2, while a bad
     * signature returns 1 directly without storing it here.
     */
    protected int status;

    /**
     * Incremented when an image descriptor is found, before its frame is added, so during
     * composeFrame it is one more than frames.size().
     */
    protected int frameCount;
    protected ArrayList<GifFrame> frames;    // frames read from current file

    /**
     * Pairs a composed full-size bitmap with the delay in milliseconds that was in effect for that
     * frame.
     */
    private static class GifFrame {
        public GifFrame(Bitmap im, int del){
            bitmap = im;
            delay = del;
        }
        public Bitmap bitmap;
        public int delay;
    }


	/**
	 * Comes from the latest graphic control extension, with 0 stored as 1; updateLastFrame copies
	 * it into lastDisposal and then resets it to 0.
	 */
	protected int disposal = 0; // disposal method
	protected int lastDisposal = 0;
    /**
     * currentImage is the latest composed frame; lastImage is the canvas the next frame is drawn
     * over.
     */
    protected Bitmap currentImage;
    protected Bitmap lastImage;
	
	/**
	 * Stays 0 for a frame that has no graphic control extension of its own.
	 */
	protected int delay = 0; // delay in milliseconds

    // Global File Header values
    private GifHeader header;
	// Graphic Control Extension values
    private GraphicControl graphicControl;
	// Image Descriptor values
    private ImageDescriptor imageDescriptor;
	
	/**
	 * Offset in raw of the next block; read() adds the length that each parsed block reports.
	 */
	private int streamPos = 0;

    /**
     * Builds a standalone GIF from the global header, the pending graphic control bytes, the
     * current image block and a 0x3B trailer, decodes it, and paints it over lastImage on a width
     * by height RGB_565 canvas. Returns the decoded bitmap alone when there is no lastImage,
     * reuses lastImage when decoding yields null, and returns null when both are missing or an
     * IOException occurs.
     */
    @SuppressLint("NewApi")
    private Bitmap composeFrame() {
        Bitmap res = null;
        ByteArrayOutputStream imageByteArrayOutputStream = new ByteArrayOutputStream();

        // Compose image
        try {
            imageByteArrayOutputStream.write(header.data);

            // When the image block is smaller than the logical screen and the extension has no
            // transparency flag, the flag is switched on in the copied extension bytes so that the
            // extension's transparent color index is treated as transparent.
            if (graphicControl != null) {
                if ((this.width != this.imageDescriptor.getWidth() || this.height != this.imageDescriptor.getHeight()) && (graphicControl.hasTransparency() == 0)) {

                    graphicControl.updatePacked();
                }
                imageByteArrayOutputStream.write(graphicControl.data);
            }
            imageByteArrayOutputStream.write(imageDescriptor.data);
            imageByteArrayOutputStream.write(';');

            imageByteArrayOutputStream.flush();

            // Only inPreferredConfig is read later, as the config of the composite bitmap; this
            // options object is not passed to decodeStream.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap imageBitmap = BitmapFactory.decodeStream(new BufferedInputStream(new ByteArrayInputStream(
                    imageByteArrayOutputStream.toByteArray())));

            if(imageBitmap!=null){
                if(lastImage!=null) {
                    // The composite is always logical-screen sized; lastImage and then the new
                    // frame are drawn at the origin onto a new bitmap, so lastImage itself is left
                    // unchanged.
                    res = Bitmap.createBitmap(width, height, options.inPreferredConfig);
                    Canvas g = new Canvas(res);
                    g.drawBitmap(lastImage, 0f, 0f, null);
                    g.drawBitmap(imageBitmap, 0, 0, null);
                }
                else{
                    return imageBitmap;
                }
            }
            else if(lastImage != null){
                return lastImage;
            }
            else{
                return null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                imageByteArrayOutputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }
	
	/**
	 * Wraps n into range by remainder, so n=7 with 3 frames returns frame 1, and returns null
	 * before any frame exists. A negative n gives a negative remainder, and frames.get then
	 * throws.
	 */
	public Bitmap getFrame(int n) {
        if(frameCount <= 0) {
            return null;
        }
		n = n % frameCount; 
		return frames.get(n).bitmap;
	}

	public int getFrameCount() {
		return frameCount;
	}
	
	/**
	 * read() calls this first, so each call discards the frames and per-frame state of any earlier
	 * read.
	 */
	protected void reset() {
		status = 0;
		streamPos = 0;
		lastImage = null;
		lastDisposal = 0;
		graphicControl = null;
		frameCount = 0;
		frames = new ArrayList<GifFrame>();
	}

	/**
	 * Reads the whole stream into memory and parses it in one pass up to the 0x3B trailer. Returns
	 * 0 on success, 2 for a null stream and 1 when the first three bytes are not "GIF". An unknown
	 * block or extension label ends with IOException, and so does data that runs out before the
	 * trailer.
	 */
	public int read(InputStream in) throws IOException {
		reset();
		if (in != null) {
            byte[] raw = StreamUtils.readStream(in);
            try {
            header = new GifHeader(raw, this.streamPos);
            this.streamPos += header.headerSize;


            this.width = header.getWidth();
            this.height = header.getHeight();

            if (!header.getSignature().equals("GIF")) {
                return 1;
            } else {
                Loop:
                while (true) {
                    // 0x3B ends the file, 0x21 (33) introduces an extension whose label is the
                    // next byte, and 0x2C (44) starts an image; any other byte aborts with
                    // IOException.
                    switch (raw[this.streamPos]) {
                        case ';':
                            break Loop;
                        case 33:
                            // Labels are compared as signed bytes: -7 is 0xF9 graphic control, -1
                            // is 0xFF application, -2 is 0xFE comment and 1 is plain text. Only
                            // the graphic control block is kept, and the others are skipped by
                            // their size.
                            switch (raw[this.streamPos + 1]) {
                                case -7:
                                    graphicControl = new GraphicControl(raw, this.streamPos);
                                    this.streamPos += graphicControl.blockSize;
                                    disposal = graphicControl.getDisposalMethod();
                                    // Disposal 0 (unspecified) is stored as 1, so a frame with a
                                    // graphic control extension always passes lastDisposal above 0
                                    // to the next frame.
                                    if(disposal == 0)
                                        disposal = 1;
                                    // The field counts hundredths of a second, so a stored value
                                    // of 10 becomes 100 ms.
                                    delay = graphicControl.getDelay()*10;
                                    break;
                                case -1:
                                    ApplicationExtension applicationExtension = new ApplicationExtension(raw, this.streamPos);

                                    this.streamPos += applicationExtension.size;
                                    break;
                                case -2:
                                    CommentExtension commentExtension = new CommentExtension(raw, this.streamPos);

                                    this.streamPos += commentExtension.size;
                                    break;
                                case 1:
                                    PlainTextExtension plainTextExtension = new PlainTextExtension(raw, this.streamPos);

                                    this.streamPos += plainTextExtension.size;
                                    break;
                                default:
                                    throw new IOException();
                            }
                            break;
                        case 44:
                            imageDescriptor = new ImageDescriptor(raw, this.streamPos);

                            this.streamPos += imageDescriptor.size;
                            this.frameCount++;

                            // For disposal 3 the canvas reverts to the frame before the previous
                            // one. With frameCount already 3, frames holds indices 0 and 1, and
                            // getFrame(0) is used; for the first two frames the canvas reverts to
                            // nothing. Any other value keeps lastImage as the previous composite.
                            if (lastDisposal > 0) {
                                if (lastDisposal == 3) {
                                    int n = frameCount;
                                    if (n - 2 > 0) {
                                        lastImage = getFrame(n - 3);
                                    } else {
                                        lastImage = null;
                                    }
                                }
                            }
                            // composeFrame reads graphicControl, imageDescriptor and lastImage, so
                            // it must run after the blocks above are parsed and before
                            // updateLastFrame clears them.
                            currentImage = composeFrame();

                            frames.add(new GifFrame(currentImage, delay));
                            updateLastFrame();
                            break;
                        default:
                            throw new IOException();
                    }
                }
            }
            } catch (IndexOutOfBoundsException e) {
                throw new IOException(e);
            }
    }else{
				status = 2;
			}
		return status;
	}

    /**
     * Moves this frame's disposal and image into the last-frame slots and clears delay, disposal
     * and graphicControl. An image with no graphic control extension of its own is therefore
     * composed without extension bytes and stored with delay 0.
     */
    protected void updateLastFrame(){
        lastDisposal = disposal;
        lastImage = currentImage;
        disposal = 0;
        delay = 0;
        graphicControl = null;
    }

    /**
     * Copies the fixed 8-byte graphic control extension: introducer, label and size byte, then the
     * packed flags at index 3, the little-endian delay at 4 and 5, the transparent color index at
     * 6 and the terminator.
     */
    private class GraphicControl {

        public int blockSize = 8;
        public byte[] data;

        public GraphicControl(byte[] raw, int offset) {
            this.data = new byte[this.blockSize];
            System.arraycopy(raw, offset, this.data, 0, this.blockSize);
        }

        public int getDelay() {
            return (this.data[4] & 0xFF) + ((this.data[5] & 0xFF) << 8);
        }

        /**
         * Bits 2 to 4 of the packed byte, so a packed value of 0x09 gives disposal 2.
         */
        public int getDisposalMethod() {
            return (this.data[3] & 0x1C) >> 2;
        }

        public int getReserved() {
            return (this.data[3] & 0xE0) >> 5;
        }

        public int hasTransparency() {
            return this.data[3] & 1;
        }

        public int isUserInputExpected() {
            return (this.data[3] & 2) >> 1;
        }

        /**
         * Rebuilds the packed byte from its own fields with bit 0 forced to 1, which sets the
         * transparency flag. The hex round trip keeps the low two hex digits, so 0x08 becomes 0x09
         * and is stored as byte 9.
         */
        public void updatePacked() {
            int result = 1 | (getReserved() << 5) | (getDisposalMethod() << 2)
                    | (isUserInputExpected() << 1);

            this.data[3] = ((byte) Integer.parseInt(
                    StreamUtils.toPaddedHex(result, 2), 16));
        }
    }

    /**
     * Holds the 6-byte signature and version, the 7-byte logical screen descriptor and any global
     * color table, because every composed frame is prefixed with these bytes.
     */
    private class GifHeader {
        public byte[] data;
        public int headerSize;

        public GifHeader(byte[] raw, int offset) {
            boolean hasColorTable = (raw[(offset + 10)] & 0x80) != 0;
            int colorTableSize = raw[(offset + 10)] & 0x7;
            this.headerSize = 13;
            // A table size n in the packed low bits means 2^(n+1) RGB entries, so n=7 gives 768
            // bytes and a header of 781.
            if (hasColorTable) {
                this.headerSize = (int)(13.0D + 3.0D * Math.pow(2.0D, colorTableSize + 1));
            }
            this.data = new byte[this.headerSize];

            System.arraycopy(raw, offset, this.data, 0, this.headerSize);
        }

        public int getHeight() {
            return (this.data[8] & 0xFF) + ((this.data[9] & 0xFF) << 8);
        }

        public String getSignature() {
            return new String(this.data, 0, 3);
        }

        public int getWidth() {
            return (this.data[6] & 0xFF) + ((this.data[7] & 0xFF) << 8);
        }
    }

    /**
     * Spans the 10-byte descriptor, any local color table, the LZW minimum code size byte and
     * every data sub-block through the zero terminator, so data can be replayed as one complete
     * image.
     */
    private class ImageDescriptor {
        public int size;
        public byte[] data;

        public ImageDescriptor(byte[] raw, int offset) {
            boolean hasColorTable = (raw[(offset + 9)] & 0x80) != 0;
            int colorTableSize = raw[(offset + 9)] & 0x7;
            this.size = 10;
            if (hasColorTable) {
                this.size = (int)(this.size + 3.0D * Math.pow(2.0D, colorTableSize + 1));
            }
            // skip the LZW code size byte and the data sub-blocks up to the block terminator
            int blockLength = raw[(offset + this.size + 1)] & 0xFF;
            this.size += 2;
            // Each pass adds the sub-block's bytes plus its following length byte. With no local
            // table and one 5-byte sub-block, the length is read at offset 11, size becomes 12 and
            // then 17, the terminator is at 17, and the final size is 18.
            while (blockLength != 0) {
                this.size += blockLength;
                blockLength = raw[(offset + this.size)] & 0xFF;
                this.size += 1;
            }
            this.data = new byte[this.size];
            System.arraycopy(raw, offset, this.data, 0, this.size);
        }

        /**
         * Sub-image dimensions are little-endian at bytes 7 and 8 (height) and 5 and 6 (width);
         * composeFrame compares them with the logical screen size.
         */
        public int getHeight() {
            return (this.data[7] & 0xFF) + ((this.data[8] & 0xFF) << 8);
        }

        public int getWidth() {
            return (this.data[5] & 0xFF) + ((this.data[6] & 0xFF) << 8);
        }
    }

    /**
     * Starts with 14 fixed bytes (introducer, label, block size 11 and the 11-byte identifier)
     * followed by sub-blocks through the terminator; only size is used, to skip the block.
     */
    private class ApplicationExtension {
        public int size;
        public byte[] data;

        public ApplicationExtension(byte[] raw, int offset) {
            this.size = 14;
            int blockLength = raw[(offset + this.size)] & 0xFF;
            this.size += 1;
            while (blockLength != 0) {
                this.size += blockLength;
                blockLength = raw[(offset + this.size)] & 0xFF;
                this.size += 1;
            }
            this.data = new byte[this.size];
            System.arraycopy(raw, offset, this.data, 0, this.size);
        }
    }

    /**
     * Has only the introducer and label before its sub-blocks, so counting starts at 2.
     */
    private  class CommentExtension {
        public int size;
        public byte[] data;

        public CommentExtension(byte[] raw, int offset) {
            this.size = 2;
            int blockLength = raw[(offset + this.size)] & 0xFF;
            this.size += 1;
            while (blockLength != 0) {
                this.size += blockLength;
                blockLength = raw[(offset + this.size)] & 0xFF;
                this.size += 1;
            }
            this.data = new byte[this.size];
            System.arraycopy(raw, offset, this.data, 0, this.size);
        }
    }

    /**
     * Has 15 fixed bytes (introducer, label, block size 12 and 12 bytes of text grid parameters)
     * before its sub-blocks.
     */
    private class PlainTextExtension {
        public int size;
        public byte[] data;

        public PlainTextExtension(byte[] raw, int offset) {
            this.size = 15;
            int blockLength = raw[(offset + this.size)] & 0xFF;
            this.size += 1;
            while (blockLength != 0) {
                this.size += blockLength;
                blockLength = raw[(offset + this.size)] & 0xFF;
                this.size += 1;
            }
            this.data = new byte[this.size];
            System.arraycopy(raw, offset, this.data, 0, this.size);
        }
    }

}
