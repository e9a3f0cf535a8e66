package app.share;

import android.content.Context;

/**
 * Shares to the app packageName from context, reporting to listener.
 */
public interface ShareTarget {
    void shareWith(Context context, String packageName, ShareListener listener);
}
