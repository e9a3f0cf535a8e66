package app.image;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * An interface for decoding arbitrary data types into resources.
 *
 * @param <T> The type of data that will be decoded.
 * @param <Z> The type of resource that will be decoded.
 */
public interface ResourceDecoder<T, Z> {

    /**
     * width and height are the requested output size. Read failures surface as IOException.
     */
    Resource<Z> decode(T source, int width, int height) throws IOException;

    String getId();
}
