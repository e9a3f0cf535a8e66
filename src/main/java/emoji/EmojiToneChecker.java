/*
 * Checks, once per Android SDK level, whether the font can draw every sample string, saves the
 * result in UserPreference, and reads it back on request. hasEmojiTone returns false until
 * checkEmojiToneSupport has stored true.
 */
package emoji;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;

import compat.GlyphChecker;
import prefs.UserPreference;

public class EmojiToneChecker {
    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile EmojiToneChecker instance;
    private static Paint measurePaint = new Paint();
    private static final String[] toneSamples = new String[] { "\uD83D\uDC50\uD83C\uDFFF","\uD83D\uDE4C\uD83C\uDFFF","\uD83D\uDC4F\uD83C\uDFFF","\uD83D\uDE4F\uD83C\uDFFF", "\uD83D\uDC4D\uD83C\uDFFF" };

    private EmojiToneChecker() {
    }

    public static EmojiToneChecker getInstance() {
        if (instance == null) {
            synchronized (EmojiToneChecker.class) {
                if (instance == null) {
                    instance = new EmojiToneChecker();
                }
            }
        }
        return instance;
    }

    public void checkEmojiToneSupport(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // The key includes SDK_INT, so the check runs again when the SDK level changes. It is
        // marked done before the samples are checked, so it is not retried if checking throws.
        if (UserPreference.getBoolean(context, "key_first_check_emoji_tone" + sdkVersion, true)) {
            UserPreference.putBoolean(context, "key_first_check_emoji_tone" + sdkVersion, false);
            for (String sample : toneSamples) {
                // One sample without a glyph stores false and stops the loop; true is stored only
                // when every sample passes.
                if (!TextUtils.isEmpty(sample) && !GlyphChecker.hasGlyph(measurePaint, sample)) {
                    UserPreference.putBoolean(context, "key_has_emoji_tone", false);
                    return;
                }
            }
            UserPreference.putBoolean(context, "key_has_emoji_tone", true);
        }

    }

    public boolean hasEmojiTone(Context context) {
        return UserPreference.getBoolean(context, "key_has_emoji_tone", false);
    }
}
