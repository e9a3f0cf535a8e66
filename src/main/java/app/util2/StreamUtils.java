/*
 * Stream and string helpers used by the GIF decoder: reading a stream fully into bytes and
 * formatting fixed-width hex.
 */
package app.util2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    /**
     * Reads in chunks until end of stream and always closes the stream, even on failure; a failure
     * while closing is only printed. The char literal is widened to int as the buffer length.
     */
    public static byte[] readStream(InputStream raw) throws IOException {
        byte[] buffer = new byte['Ѐ'];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int read;
        try {
            while ((read = raw.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
        } finally {
            try {
                raw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return baos.toByteArray();
    }

    /**
     * Returns uppercase hex fitted to exactly minSize digits: shorter values are left-padded with
     * zeros (9 gives "09"), and longer ones keep their last digits (0x1AB gives "AB").
     */
    public static String toPaddedHex(int value, int minSize) {
        String result = Integer.toHexString(value).toUpperCase();
        if (result.length() < minSize) {
            while (result.length() < minSize) {
                result = "0" + result;
            }
        } else if (result.length() > minSize) {
            result = result.substring(result.length() - minSize);
        }
        return result;
    }
}
