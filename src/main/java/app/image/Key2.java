package app.image;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A key that can add itself to a {@link MessageDigest} and defines its own equality.
 */
public interface Key2 {

    void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException;

    /**
     * Redeclared so implementations define equality themselves; equal keys must return equal hash
     * codes.
     */
    @Override
    boolean equals(Object o);

    @Override
    int hashCode();
}
