package app.share;

import android.content.Context;

/**
 * Shares the image at imagePath from context, reporting to listener.
 */
public interface ShareTarget {
    void shareWith(Context context, String imagePath, ShareListener listener);
}
