/*
 * Adapts a blocking InputStream to an Okio Source by copying at most 8192 bytes per read into the
 * sink, through one reusable array. Any exception, checked or not, is rethrown unchanged through
 * sneakyThrow. The source reports no timeout.
 */
package net.elteren;

import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

/**
 * Transforms an inputStream into a source.
 */
public class InputStreamSource implements Source {

    private final InputStream inputStream;

    private final byte[] buffer = new byte[8192];

    public InputStreamSource(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        try {
            if (sink == null) throw new IllegalArgumentException("sink == null");
            if (byteCount < 0) {
                throw new IllegalArgumentException("byteCount < 0: " + byteCount);
            }
            // Caps the read at the array size. The cast cannot overflow because the minimum is at
            // most 8192.
            int bytesToRead = (int) Math.min(8 * 1024, byteCount);
            int read = inputStream.read(buffer, 0, bytesToRead);
            // A -1 from the stream is returned as is, which Okio treats as end of stream.
            if (read != -1) sink.write(buffer, 0, read);
            return read;
        } catch (Throwable $ex) {
            throw sneakyThrow($ex);
        }
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) inputStream.close();
    }

    /**
     * The generic cast lets a checked Throwable leave a method that declares none. The return type
     * exists only so callers can write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
