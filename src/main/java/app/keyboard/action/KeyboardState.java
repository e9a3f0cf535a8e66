package app.keyboard.action;

import android.util.SparseArray;

import com.android.inputmethod.keyboard.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import keypreview.KeyAttributes;
import keypreview.KeyPosition;

/**
 * A built keyboard: its id, size, gaps and paddings, rows and keys. Keys are looked up by code
 * (getKey) or by touch point (see KeyDetector).
 */
public class KeyboardState {
    public final ViewState viewState;
    /** The measures and layout data the keyboard was built from. */
    public final KeyAttributes data;
    /** Whole size in pixels, paddings included. */
    public final int width;
    public final int height;
    public final int horizontalGap;
    public final int verticalGap;
    public final int leftPadding;
    public final int topPadding;
    public final int mostCommonKeyWidth;
    public final int mostCommonKeyHeight;
    public final boolean proximityCorrection;
    /** Drawn with the white variant of the keys. */
    public final boolean whiteTheme;
    public final List<KeyPosition> rows;
    private final List<Key> keys;
    private final SparseArray<Key> keyCache = new SparseArray<>();

    public KeyboardState(KeyAttributes params) {
        viewState = params.id;
        data = params;
        width = params.occupiedWidth;
        height = params.occupiedHeight;
        horizontalGap = params.horizontalGap;
        verticalGap = params.verticalGap;
        leftPadding = params.leftPadding;
        topPadding = params.topPadding;
        mostCommonKeyWidth = params.mostCommonKeyWidth;
        mostCommonKeyHeight = params.mostCommonKeyHeight;
        proximityCorrection = params.proximityCorrection;
        whiteTheme = params.whiteTheme;
        rows = Collections.unmodifiableList(new ArrayList<>(params.rows));
        keys = Collections.unmodifiableList(new ArrayList<>(params.keys));
    }

    /** Whether the layout brings its own key changer (a tone config). */
    public boolean hasEngineConfig() {
        return data.toneConfig != null;
    }

    public List<Key> getKeys() {
        return keys;
    }

    /** The first key with this code, or null. */
    public Key getKey(int code) {
        synchronized (keyCache) {
            final int index = keyCache.indexOfKey(code);
            if (index >= 0) {
                return keyCache.valueAt(index);
            }
            Key found = null;
            for (final Key key : keys) {
                if (key.getCode() == code) {
                    found = key;
                    break;
                }
            }
            keyCache.put(code, found);
            return found;
        }
    }

    /**
     * Keys changed their codes (the text before the cursor changed): the lookup by code is
     * rebuilt on the next getKey.
     */
    public void updateKeys(String committedText) {
        synchronized (keyCache) {
            keyCache.clear();
        }
    }

    public boolean hasKey(Key key) {
        return keys.contains(key);
    }

    /** Whether the given row is the bottom row. */
    public boolean isLastRow(int row) {
        return row == rows.size() - 1;
    }

    /**
     * Maps touch points (x, y pairs) to the index of the key under each, or -1 where there is
     * none. The result holds one index per pair.
     */
    public int[] mapIndices(int[] points) {
        final int[] indices = new int[points.length / 2];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = -1;
            final int x = points[2 * i];
            final int y = points[2 * i + 1];
            for (int k = 0; k < keys.size(); k++) {
                if (!keys.get(k).isSpacer() && keys.get(k).isOnKey(x, y)) {
                    indices[i] = k;
                    break;
                }
            }
        }
        return indices;
    }

    @Override
    public String toString() {
        return "KeyboardState[" + viewState + " keys=" + keys.size() + "]";
    }
}
