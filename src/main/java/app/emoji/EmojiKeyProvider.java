/*
 * Declares a context-based availability check and a string key getter.
 */
package app.emoji;

import android.content.Context;

public interface EmojiKeyProvider {
    boolean isAvailable(Context context);

    String getKey();
}
