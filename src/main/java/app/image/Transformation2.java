package app.image;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for arbitrary transformations for {@link Resource}s.
 * @param <T> The type of data returned by the resource.
 */
public interface Transformation2<T> {

    /**
     * A string ID identifying this transformation.
     */

    String getId();

    /**
     * @param resource The resource to transform.
     * @param outWidth The ideal width of the transformed resource.
     * @param outHeight The ideal height of the transformed resource.
     */
    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);
}
