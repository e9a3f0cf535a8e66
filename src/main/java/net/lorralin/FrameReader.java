/*
 * Declares a closeable HTTP/2 frame reader built on okio and okhttp's internal HTTP/2 types.
 * nextFrame takes a Handler2, whose methods each carry the fields of one frame kind, and returns a
 * boolean. Both reading methods may throw IOException.
 */
package net.lorralin;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import okio.BufferedSource;
import okio.ByteString;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Settings;

public interface FrameReader extends Closeable {

    /**
     * Only data declares IOException, because it receives the live BufferedSource and a byte
     * length rather than a decoded payload, so reading from it can fail inside the callback.
     */
    public interface Handler2 {
        void ackSettings();

        void applySettings(boolean clearPrevious, Settings settings);

        void data(boolean inFinished, int streamId, BufferedSource source, int length) throws IOException;

        void goAway(int lastGoodStreamId, ErrorCode errorCode, ByteString debugData);

        void headers(boolean inFinished, boolean hasPriority, int streamId, int streamDependency, List<Header> headerBlock, HeadersMode headersMode);

        /**
         * The ping payload arrives as two ints, not as a byte array.
         */
        void ping(boolean ack, int payload1, int payload2);

        void priority(int streamId, int streamDependency, int weight, boolean exclusive);

        void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders);

        void rstStream(int streamId, ErrorCode errorCode);

        void windowUpdate(int streamId, long windowSizeIncrement);
    }

    void readConnectionPreface() throws IOException;

    boolean nextFrame(Handler2 handler) throws IOException;
}
