package com.android.inputmethod.keyboard;

import android.content.Context;

import app.keyboard.action.KeyboardState;
import keypreview.KeyAttributes;
import keypreview.KeyDrawParams;
import keypreview.KeyEntry;
import keypreview.KeyPosition;

/**
 * The small keyboard a long press opens over a key: one key per more key, in rows of at most
 * MAX_COLUMNS, as wide as the parent key. The first row is the bottom one, next to the parent
 * key; the panel is centred over the parent key and kept inside the parent keyboard.
 */
public class MoreKeysKeyboard extends KeyboardState {
    public static final int MAX_COLUMNS = 5;

    /** The panel's x in the parent keyboard (its left edge). */
    public final int panelX;
    public final boolean lightTheme;
    private Key parentKey;

    MoreKeysKeyboard(KeyAttributes params, int panelX, boolean lightTheme) {
        super(params);
        this.panelX = panelX;
        this.lightTheme = lightTheme;
    }

    public Key getParentKey() {
        return parentKey;
    }

    public void setParentKey(Key parentKey) {
        this.parentKey = parentKey;
    }

    /** Builds the more-keys panel of a key of a keyboard. */
    public static class MoreKeysKeyboardBuilder {
        private final Key parentKey;
        private final KeyboardState parentKeyboard;
        private boolean lightTheme;

        /** The style draws the panel's keys; the model does not depend on it. */
        public MoreKeysKeyboardBuilder(Context context, Key parentKey, KeyboardState parentKeyboard, KeyDrawParams style) {
            this.parentKey = parentKey;
            this.parentKeyboard = parentKeyboard;
        }

        public MoreKeysKeyboardBuilder setLightTheme(boolean lightTheme) {
            this.lightTheme = lightTheme;
            return this;
        }

        /** The panel, or null when the key has no more keys. */
        public MoreKeysKeyboard build() {
            final KeyEntry[] entries = parentKey.getMoreKeys();
            if (entries == null || entries.length == 0) {
                return null;
            }
            final int count = entries.length;
            final int columns = Math.min(count, MAX_COLUMNS);
            final int rows = (count + columns - 1) / columns;
            final int keyWidth = Math.max(parentKey.getWidth(), 1);
            final int rowHeight = Math.max(parentKey.getHeight(), 1);
            final KeyAttributes params = new KeyAttributes();
            params.id = parentKeyboard == null ? null : parentKeyboard.viewState;
            params.occupiedWidth = columns * keyWidth;
            params.occupiedHeight = rows * rowHeight;
            params.baseWidth = params.occupiedWidth;
            params.baseHeight = params.occupiedHeight;
            params.defaultKeyWidth = keyWidth;
            params.defaultRowHeight = rowHeight;
            for (int row = rows - 1; row >= 0; row--) {
                params.currentY = row * rowHeight;
                final KeyPosition position = new KeyPosition(params, rowHeight, keyWidth, rows - 1 - row);
                params.rows.add(position);
            }
            for (int i = 0; i < count; i++) {
                final int row = i / columns;
                final int column = i % columns;
                final KeyEntry entry = entries[i];
                params.onAddKey(new Key(entry.label, entry.code, entry.outputText, column * keyWidth,
                        (rows - 1 - row) * rowHeight, keyWidth, rowHeight));
            }
            final int keyboardWidth = parentKeyboard == null ? params.occupiedWidth : parentKeyboard.width;
            int panelX = parentKey.getCenterX() - params.occupiedWidth / 2;
            panelX = Math.max(0, Math.min(panelX, keyboardWidth - params.occupiedWidth));
            return new MoreKeysKeyboard(params, panelX, lightTheme);
        }
    }
}
