/*
 * Scans strings for emoji sequences that the current EmojiScene can draw, either to check them for
 * glyph support or to cover each match with an image span. Both scanners get an upper bound on the
 * sequence length at each offset from getEmojiLength. They then shorten it one char at a time
 * until the emoji style has a drawable for that prefix. They lengthen a match by two chars when
 * EmojiSkinConfig has the key and a drawable exists for the longer string. Offsets with no match
 * advance by one char.
 */
package emoji;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import app.emoji.filter.EmojiScene;
import text.glyph.GlyphSupportCache;
import app.emoji.loader.EmojiSource;
import app.suggestion.VerticalImageSpan;
import app.util2.ErrorReporter;
import util.Logger;

public class EmojiSpans {
    public static final String TAG = "h";

    /**
     * Returns true only when at least one drawable sequence is found and GlyphSupportCache reports
     * glyphs for every sequence found; the first sequence without glyphs returns false at once.
     * Empty input, a null scene or no match gives false.
     */
    public static boolean containsEmoji(EmojiScene emojiScene, String s) {
        if (TextUtils.isEmpty(s) || emojiScene == null) return false;
        int n = s.length();
        boolean hasEmoji = false;
        for (int i = 0; i < n; ) {
            int nMaxCharCount = getEmojiLength(s, i);
            String key = null;
            if (nMaxCharCount > 0) {
                // Longest first: a bound of 3 tries the 3-char prefix, then 2, then 1, and stops
                // at the first one the style can draw. If none can be drawn, key ends null and
                // nMaxCharCount ends at 0.
                while (nMaxCharCount > 0) {
                    key = s.substring(i, i + nMaxCharCount);
                    EmojiSource emojiStyle = emojiScene.getEmojiStyle();
                    if (emojiStyle != null && emojiStyle.hasDrawable(key)) {
                        if (EmojiSkinConfig.getInstance().hasKey(key)) {
                            // The match grows by two chars only when the next char is 0xd83c and
                            // the longer string also has a drawable; for example, a 2-char key at
                            // i = 0 in a 4-char string grows to 4.
                            if (i + nMaxCharCount + 2 <= n && s.charAt(i + nMaxCharCount) == 0xd83c && emojiScene.getEmojiStyle().hasDrawable(s.substring(i, i + nMaxCharCount + 2))) {
                                nMaxCharCount += 2;
                                key = s.substring(i, i + nMaxCharCount);
                            }
                        }

                        break;
                    } else {
                        key = null;
                        --nMaxCharCount;
                    }
                }
                if (!TextUtils.isEmpty(key)) {
                    hasEmoji = GlyphSupportCache.hasGlyphs(key);
                    Logger.debugTag(TAG, "create emoji : " + key + ", hasEmoji : " + hasEmoji);
                    if (!hasEmoji) return false;
                }
                // After a failed shortening nMaxCharCount is 0, so the scan moves on by one char.
                i += nMaxCharCount > 0 ? nMaxCharCount : 1;
            } else {
                ++i;
            }
        }
        return hasEmoji;
    }

    public static Spannable toSpannable(EmojiScene emojiScene, final String string) {
        return buildSpannable(emojiScene, string, false);
    }


    /**
     * Returns a SpannableString of string with a VerticalImageSpan over each drawable emoji
     * sequence, or null when string is null or nothing matched. alignTop is passed to every span;
     * a null scene throws once the scan reaches a char for which getEmojiLength gives a positive
     * length.
     */
    public static Spannable buildSpannable(EmojiScene emojiScene, final String string, boolean alignTop) {
        if (string != null) {
            Spannable spannable = new SpannableString(string);
            int n = string.length();
            boolean didEmoji = false;
            for (int i = 0; i < n; ) {
                int nMaxCharCount = getEmojiLength(string, i);
                String key = null;
                if (nMaxCharCount > 0) {
                    while (nMaxCharCount > 0) {
                        key = string.substring(i, i + nMaxCharCount);
                        if (emojiScene.getEmojiStyle().hasDrawable(key)) {
                            // This is set on any match, even if getDrawable later returns null, so
                            // a string whose only match has no drawable returns a Spannable with
                            // no spans rather than null.
                            didEmoji = true;
                            if (EmojiSkinConfig.getInstance().hasKey(key)) {
                                if (i + nMaxCharCount + 2 <= n && string.charAt(i + nMaxCharCount) == 0xd83c && emojiScene.getEmojiStyle().hasDrawable(string.substring(i, i + nMaxCharCount + 2))) {
                                    nMaxCharCount += 2;
                                    key = string.substring(i, i + nMaxCharCount);
                                }
                            }
                            break;
                        }
                        key = null;
                        --nMaxCharCount;
                    }
                    if (!TextUtils.isEmpty(key)) {
                        Drawable drawable = emojiScene.getEmojiStyle().getDrawable(key);
                        if (drawable != null) {
                            // SPAN_INCLUSIVE_INCLUSIVE makes the span also cover text inserted at
                            // either end of its range.
                            spannable.setSpan(new VerticalImageSpan(drawable, alignTop), i, i + nMaxCharCount, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            ErrorReporter.report("emoji getDrawable return null" + emojiScene.getEmojiStyle().getType()+": emoji:"+key);
                        }
                        // Moves past the whole match, including any two-char extension, so its
                        // inner chars are not scanned again.
                        i += nMaxCharCount;
                    } else {
                        ++i;
                    }
                } else {
                    ++i;
                }
            }
            if (didEmoji) {
                return spannable;
            } else {
                return null;
            }
        }
        return null;
    }


    // Length in chars of the longest emoji sequence that may start at offset, or -1 if none
    public static int getEmojiLength(String str, int offset) {
        // Gives only an upper bound from the pattern of chars; some positions, such as offset+3 in
        // the 0x200d branch, are not read, so callers confirm each length with hasDrawable.
        // Traces: 0xa9 gives 1; 0xd83d then 0xde00 at the end of the string gives 2; 0xd83d
        // followed by a char outside 0xdc00–0xdfff gives -1, as does an offset at or past the end.
        final int length = str.length();
        if (offset < length) {
            final char c1 = str.charAt(offset);
            if (c1 == 0xa9 || c1 == 0xae) {
                return 1;
            }
            if (c1 >= 0x2000 && c1 <= 0x32ff) {
                return 1;
            }

            if (c1 >= 0xd83c && c1 <= 0xd83e) {
                if (offset + 1 < length) {
                    char c2 = str.charAt(offset + 1);
                    if (c2 >= 0xdc00 && c2 <= 0xdfff) {
                        if (offset + 2 < length) {
                            char c3 = str.charAt(offset + 2);
                            // In the 0x200d branch, when c4 (read at offset+4) is also 0x200d the
                            // bound is 7, or 10 when offset+7 is 0x200d and the string reaches
                            // offset+9. Otherwise it is 8, or 11, when 0x200d sits at offset+5,
                            // and at offset+8 as well for 11. Shorter strings reduce the bound to
                            // 3, 4 or 5.
                            if (c3 == 0x200d) {
                                if (offset + 3 < length) {
                                    if (offset + 4 < length) {
                                        char c4 = str.charAt(offset + 4);
                                        if (c4 == 0x200d) {
                                            if (offset + 5 < length &&
                                                    offset + 6 < length) {
                                                if (offset + 7 < length &&
                                                        str.charAt(offset + 7) == 0x200d &&
                                                        offset + 8 < length &&
                                                        offset + 9 < length) {
                                                    return 10;
                                                }
                                                return 7;
                                            }
                                        } else {
                                            if (offset + 5 < length &&
                                                    str.charAt(offset + 5) == 0x200d &&
                                                    offset + 7 < length) {
                                                if (offset + 8 < length &&
                                                        str.charAt(offset + 8) == 0x200d &&
                                                        offset + 9 < length &&
                                                        offset + 10 < length) {
                                                    return 11;
                                                }
                                                return 8;
                                            }
                                        }
                                        return 5;
                                    }
                                    return 4;
                                }
                                return 3;
                            } else if (c3 == 0xd83c) {
                                if (offset + 3 < length) {
                                    char c4 = str.charAt(offset + 3);
                                    if (c4 >= 0xdde6 && c4 <= 0xddff) {
                                        return 4;
                                    }
                                    if (offset + 4 < length &&
                                            str.charAt(offset + 4) == 0x200d) {
                                        if (offset + 5 < length) {
                                            if (offset + 6 < length) {
                                                return 7;
                                            }
                                            return 6;
                                        }
                                        return 5;
                                    }
                                }
                            }
                        }
                        return 2;
                    }
                }
            }
        }
        return -1;
    }

    public static boolean isEmoji(EmojiScene emojiScene, String unicode) {
        // Tests the whole string against the style, with no length scanning; a null scene throws.
        return emojiScene.getEmojiStyle().hasDrawable(unicode);
    }


}
