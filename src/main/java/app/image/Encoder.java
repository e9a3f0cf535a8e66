package app.image;

import java.io.OutputStream;

/**
 * An interface for writing data to an {@link OutputStream}.
 *
 * @param <T> The type of the data to write.
 */
public interface Encoder<T> {

    /**
     * The result reports whether the data was written to os.
     */
    boolean encode(T data, OutputStream os);

    String getId();
}
