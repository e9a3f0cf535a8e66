/*
 * Declares a closeable HTTP/2 frame writer with the same frame kinds as the reader; data is
 * written from an okio Buffer, and goAway debug data is passed as a byte array.
 */
package net.lorralin;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import okio.Buffer;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Settings;

public interface FrameWriter extends Closeable {
    void applySettings(Settings settings);

    /**
     * Only some writes declare IOException. applySettings, flush, goAway, rstStream, windowUpdate,
     * connectionPreface and maxDataLength do not, so their implementations cannot throw checked IO
     * errors.
     */
    void data(boolean outFinished, int streamId, Buffer source, int byteCount) throws IOException;

    void flush();

    void goAway(int lastGoodStreamId, ErrorCode errorCode, byte[] debugData);

    void headers(boolean outFinished, boolean reprioritize, int streamId, int streamDependency, List<Header> headerBlock) throws IOException;

    void ping(boolean ack, int payload1, int payload2) throws IOException;

    void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders) throws IOException;

    void rstStream(int streamId, ErrorCode errorCode);

    void settings(Settings settings) throws IOException;

    void windowUpdate(int streamId, long windowSizeIncrement);

    void connectionPreface();

    int maxDataLength();
}
