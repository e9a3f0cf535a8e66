package app.image;

import com.bumptech.glide.load.engine.Resource;

/**
 * An {@link Encoder} for the data of a {@link Resource}.
 *
 * @param <T> The type of the data contained by the resource.
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
}
