/*
 * Holds one animation frame, either as a decoded bitmap or as a file path still to be loaded;
 * equals compares only frameIndex, so a queue sees two frames with the same index as duplicates.
 */
package app.drawable.dynamic;

import android.graphics.Bitmap;

public class CachedFrame {

    public Bitmap bitmap;

    public int frameIndex;

    public boolean available = true;

    public String path;

    public CachedFrame(int index, Bitmap bitmap) {
        this.frameIndex = index;
        this.bitmap = bitmap;
    }

    public CachedFrame(int index, String path) {
        this.frameIndex = index;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && (o == this || ((CachedFrame) o).frameIndex == this.frameIndex);
    }
}
