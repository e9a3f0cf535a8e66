package keypreview;

import com.android.inputmethod.keyboard.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.keyboard.action.ViewState;
import app.keyboard.fix.ToneMarkBase;

/**
 * The measures of a keyboard being built: its size, paddings, gaps, default key size, and the
 * keys and rows read so far. KeyboardBuilder fills it while parsing, then KeyboardState copies it.
 */
public class KeyAttributes {
    public ViewState id;
    /** Whole keyboard size in pixels. */
    public int occupiedWidth;
    public int occupiedHeight;
    /** The width to lay out for when the keyboard id gives none (the number pad: the last keyboard width). */
    public int keyboardWidth;
    /** Size without the paddings. */
    public int baseWidth;
    public int baseHeight;
    public int topPadding;
    public int bottomPadding;
    public int leftPadding;
    public int rightPadding;
    public int horizontalGap;
    public int verticalGap;
    public int defaultKeyWidth;
    public int defaultRowHeight;
    /** The current keyboard height: grows as rows are added. */
    public int currentY;
    public boolean hasSuggestions;
    /** The white variant of the keys (the "white" theme with an adaptive layout). */
    public boolean whiteTheme;
    public boolean proximityCorrection;
    public boolean touchPositionCorrection = true;
    public Locale locale = Locale.ROOT;
    public final ArrayList<Key> keys = new ArrayList<>();
    public final ArrayList<KeyPosition> rows = new ArrayList<>();
    public int mostCommonKeyWidth;
    public int mostCommonKeyHeight;
    private final HashMap<Integer, Integer> mWidthHistogram = new HashMap<>();
    private final HashMap<Integer, Integer> mHeightHistogram = new HashMap<>();
    private int mMaxWidthCount = 0;
    private int mMaxHeightCount = 0;
    /**
     * A layout's own key changer and the tone marks its keys type, for InputMediator.updateEngine;
     * null unless set (no layout here carries a tone config).
     */
    public ToneMarkBase toneConfig;
    public String toneKeys;

    public void onAddKey(Key key) {
        keys.add(key);
        if (!key.isSpacer()) {
            final int width = key.getWidth();
            final int widthCount = updateHistogram(mWidthHistogram, width);
            if (widthCount > mMaxWidthCount) {
                mMaxWidthCount = widthCount;
                mostCommonKeyWidth = width;
            }
            final int height = key.getHeight();
            final int heightCount = updateHistogram(mHeightHistogram, height);
            if (heightCount > mMaxHeightCount) {
                mMaxHeightCount = heightCount;
                mostCommonKeyHeight = height;
            }
        }
    }

    private static int updateHistogram(HashMap<Integer, Integer> histogram, int value) {
        final Integer count = histogram.get(value);
        final int newCount = (count == null ? 0 : count) + 1;
        histogram.put(value, newCount);
        return newCount;
    }
}
