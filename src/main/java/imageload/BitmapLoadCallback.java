/*
 * Reports a bitmap load's outcome: either the exception, or the bitmap with its size, a hash and
 * an optional content hash.
 */
package imageload;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.IntTriple;

public interface BitmapLoadCallback {
    void onFailure(@NonNull Exception exception);

    void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull IntTriple size, @NonNull String hash, @Nullable String contentHash);
}
