/*
 * Receives a bounds rectangle once it is ready.
 */
package imageload;

import android.graphics.RectF;

public interface BoundsCallback {
    void onBoundsReady(RectF bounds);
}
