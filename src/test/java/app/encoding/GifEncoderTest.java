/*
 * Encodes two 40×12 bitmaps, each split into two solid colour halves, into an in-memory GIF, then
 * decodes the bytes with the JDK's ImageIO GIF reader. It checks the frame count, the width and
 * one sample pixel in each half. The test sets the output stream and the settings before the first
 * addFrame and calls finish last, and it asserts that each of these calls returns true. Colours
 * are compared with a tolerance because a GIF stores each frame's pixels through a palette.
 */
package app.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Text-to-GIF job, its encoding: frames written as GifCreator writes them (repeat 0, delay,
 * quality 100) read back as a two-frame GIF with each frame's colours in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifEncoderTest {

    @Test
    public void framesReadBackWithTheirColours() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setOutput(bos);
        encoder.setRepeat(0);
        encoder.setDelay(187);
        encoder.setQuality(100);
        assertTrue(encoder.addFrame(halves(Color.RED, Color.BLUE)));
        assertTrue(encoder.addFrame(halves(Color.GREEN, Color.WHITE)));
        assertTrue(encoder.finish());

        // The first GIF reader ImageIO has registered; the standard JDK provides one.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bos.toByteArray()));
        reader.setInput(in);
        // With allowSearch true the reader walks the whole stream to count frames, so both frames
        // must be fully present for this to be 2.
        assertEquals(2, reader.getNumImages(true));
        BufferedImage first = reader.read(0);
        BufferedImage second = reader.read(1);
        assertEquals(40, first.getWidth());
        // The sample points are x 3 and x 36, well away from the column 20 where the halves meet.
        assertClose(Color.RED, first.getRGB(3, 5));
        assertClose(Color.BLUE, first.getRGB(36, 5));
        assertClose(Color.GREEN, second.getRGB(3, 9));
        assertClose(Color.WHITE, second.getRGB(36, 9));
    }

    /**
     * Columns 0–19 get left and columns 20–39 get right; for example, x 19 is left and x 20 is
     * right.
     */
    private static Bitmap halves(int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(40, 12, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 40; x++) {
                bitmap.setPixel(x, y, x < 20 ? left : right);
            }
        }
        return bitmap;
    }

    /**
     * Each of red, green and blue must be within 8 of the expected value, and alpha is ignored;
     * the failure message is the actual pixel in hex. Example: expected RED 0xFFFF0000 against
     * actual 0xFFF80404 passes with differences of 7, 4 and 4.
     */
    private static void assertClose(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }
}
