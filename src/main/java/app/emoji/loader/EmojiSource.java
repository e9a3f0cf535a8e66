/*
 * Contract each emoji loader fulfils: lookup, presence check, type and availability.
 */
package app.emoji.loader;

import android.graphics.drawable.Drawable;

public interface EmojiSource {

    Drawable getDrawable(String emoji);

    boolean hasDrawable(String emoji);

    int getType();

    boolean isAvailable();

}
