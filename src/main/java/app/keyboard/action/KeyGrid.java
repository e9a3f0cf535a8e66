/*
 * Builds a spatial index over keyboard keys so a touch point maps quickly to the keys near it. The
 * constructor derives the grid dimensions; buildCells then puts each non-spacer key into every
 * cell whose center lies within 1.2 key heights of the key's edge, keeping one unmodifiable list
 * per cell. buildKeyArrays then derives per-key geometry and, when a valid WaveParams is given,
 * hit-box centers and radii adjusted per sector. getNearbyKeys only reads the prebuilt list for
 * the cell containing a point, so all lookups depend on construction having finished.
 */
package app.keyboard.action;

import android.graphics.Rect;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import keypreview.WaveParams;

public class KeyGrid {
    /**
     * One unmodifiable key list per cell, indexed row-major as row * cellWidth + column; the
     * elements stay null when width or height is zero.
     */
    private final List<Key>[] cells;
    private final String name;
    private final int cellWidth;
    private final int cellHeight;
    private final int cellCount;
    private final int columns;
    private final int rows;
    private final int width;
    private final int height;
    private final int sectorSize;
    private final int keyHeight;
    private final List<Key> keys;
    private static final List<Key> EMPTY_KEYS = Collections.emptyList();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * A null or empty name becomes "". Here cellWidth and cellHeight act as the number of grid
     * columns and rows (their product is cellCount and cellWidth is the row stride), while columns
     * and rows receive the pixel size of one cell.
     */
    KeyGrid(String name, int cellWidth, int cellHeight, int width, int height, int keyHeight, int sectorSize, List<Key> keys,WaveParams originalChars) {
        if (TextUtils.isEmpty(name)) {
            this.name = "";
        } else {
            this.name = name;
        }

        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.cellCount = cellWidth * cellHeight;
        // Ceiling division: width 1080 with cellWidth 32 gives (1080 + 31) / 32 = 34 pixels per
        // cell, so 32 cells cover 1088 pixels and the right edge is included.
        this.columns = (width + cellWidth - 1) / cellWidth;
        this.rows = (height + cellHeight - 1) / cellHeight;
        this.width = width;
        this.height = height;
        this.sectorSize = sectorSize;
        this.keyHeight = keyHeight;
        this.keys = keys;
        this.cells = new List[this.cellCount];
        // With zero width or height nothing is built, yet getNearbyKeys still returns EMPTY_KEYS
        // because its range check fails for every point.
        if (width != 0 && height != 0) {
            this.buildCells();
            this.buildKeyArrays(originalChars);
        }
    }

    private void buildCells() {
        // Reach around each key is 1.2 key heights: keyHeight 100 gives 120 pixels, compared
        // squared (14400) so no square root is needed.
        int touchCalculationField = (int) ((float) this.keyHeight * 1.2f);
        int touchCalculationFieldSquared = touchCalculationField * touchCalculationField;

        int listSize = this.keys.size();
        int cellCount = this.cells.length;
        List<Key>[] cellBuffers = this.cells;
        // Each cell owns a slot of listSize entries in one flat buffer; a key visits each cell at
        // most once, so a slot can never hold more than listSize keys.
        Key[] keyBuffer = new Key[cellCount * listSize];
        int[] cellIndices = new int[cellCount];
        int halfCellWidth = this.columns / 2;
        int halfCellHeight = this.rows / 2;
        int maxX = this.cellWidth * this.columns - 1;
        int maxY = this.cellHeight * this.rows - 1;

        for (Key key : this.keys) {
            if (key.isSpacer()) {
                continue;
            }

            int x = key.getX();
            int y = key.getY();
            int startY = y - touchCalculationField;
            int startMod = startY % this.rows;
            // Snaps startY to a cell-row center: with rows 38 (halfCellHeight 19) and startY 80,
            // 80 % 38 = 4 and 80 - 4 + 19 = 95, the center of pixels 76..113. If the remainder is
            // past the half, the next row's center is taken so the first center is not above
            // startY. A negative startY gives a negative remainder, and Math.max clamps it to the
            // first center, 19.
            startY = Math.max(halfCellHeight, startY - startMod + halfCellHeight + (startMod > halfCellHeight ? this.rows : 0));
            int endY = Math.min(maxY, y + key.getHeight() + touchCalculationField);
            int startX = x - touchCalculationField;
            int startXMod = startX % this.columns;
            startX = Math.max(halfCellWidth, startX - startXMod + halfCellWidth + (startXMod > halfCellWidth ? this.columns : 0));
            int endX = Math.min(maxX, x + key.getWidth() + touchCalculationField);
            // Index of the first visited cell, using the same row-major formula as getNearbyKeys.
            int cellIndex = startY / this.rows * this.cellWidth + startX / this.columns;

            for (; startY <= endY; startY += this.rows) {
                int cellIndexInRow = cellIndex;

                for (int cellX = startX; cellX <= endX; cellX += this.columns) {
                    if (key.squaredDistanceToEdge(cellX, startY) < touchCalculationFieldSquared) {
                        int codeCount = cellIndices[cellIndexInRow];
                        keyBuffer[cellIndexInRow * listSize + codeCount] = key;
                        cellIndices[cellIndexInRow] = codeCount + 1;
                    }

                    ++cellIndexInRow;
                }

                cellIndex += this.cellWidth;
            }
        }

        // Copies each slot into its own unmodifiable list; cells no key reached get an empty list,
        // never null.
        for (int cell = 0; cell < cellCount; ++cell) {
            int rowOffset = cell * listSize;
            int listLimit = rowOffset + cellIndices[cell];
            List<Key> lst = new ArrayList<>(listLimit - rowOffset);

            for (int i = rowOffset; i < listLimit; ++i) {
                lst.add(keyBuffer[i]);
            }

            cellBuffers[cell] = Collections.unmodifiableList(lst);
        }
    }

    private void buildKeyArrays(WaveParams originalChars){
        List<Key>[] cells = this.cells;
        int codeLimit = 16;

        int[] codesInCell = new int[this.cellCount * codeLimit];
        Arrays.fill(codesInCell, -1);

        int i;
        for (i = 0; i < this.cellCount; ++i) {
            List<Key> keysInCell = cells[i];
            int count = keysInCell.size();
            int codeIndex = i * codeLimit;

            for (int j = 0; j < count; ++j) {
                Key key = keysInCell.get(j);

                if (isPrintable(key)) {
                    codesInCell[codeIndex] = key.getCode();
                    ++codeIndex;
                }
            }
        }

        List<Key> keys = this.keys;
        // i now holds the number of printable keys, which sizes the per-key arrays filled below in
        // list order.
        i = countPrintableKeys(keys);
        int[] keyXs = new int[i];
        int[] keyYs = new int[i];
        int[] keyWs = new int[i];
        int[] keyHs = new int[i];
        int[] keyCs = new int[i];
        int keyIndex = 0;

        int k;
        for (k = 0; k < keys.size(); ++k) {
            Key key = keys.get(k);

            if (isPrintable(key)) {
                keyXs[keyIndex] = key.getX();
                keyYs[keyIndex] = key.getY();
                keyWs[keyIndex] = key.getWidth();
                keyHs[keyIndex] = key.getHeight();
                keyCs[keyIndex] = key.getCode();
                ++keyIndex;
            }
        }

        if (originalChars != null && originalChars.isValid()) {
            float[] touchX = new float[i];
            float[] touchY = new float[i];
            float[] touchR = new float[i];

            int originalCharsLimit = originalChars.getRows();
            // Default radius for keys outside the sectors: keyHeight 100 and sectorSize 120 give
            // hypot(100, 120) * 0.15, about 23.4.
            float params = (float) Math.hypot(this.keyHeight, this.sectorSize) * 0.15F;
            keyIndex = 0;

            for (k = 0; k < keys.size(); ++k) {
                Key key = keys.get(k);
                if (isPrintable(key)) {
                    Rect keyRect = key.getHitBox();
                    touchX[keyIndex] = keyRect.exactCenterX();
                    touchY[keyIndex] = keyRect.exactCenterY();
                    touchR[keyIndex] = params;
                    // The sector is the hit box top divided by sectorSize; only sectors below
                    // getRows() replace the defaults with offsets and a radius scaled by the hit
                    // box width, height and diagonal.
                    int sector = keyRect.top / this.sectorSize;
                    if (sector < originalCharsLimit) {
                        int keyWidthMil = keyRect.width();
                        int keyHeightMil = keyRect.height();
                        float keyDiagonalMil = (float) Math.hypot(keyWidthMil, keyHeightMil);
                        touchX[keyIndex] += originalChars.getX(sector) *(float) keyWidthMil;
                        touchY[keyIndex] += originalChars.getY(sector) * (float)keyHeightMil;
                        touchR[keyIndex] = originalChars.getRadius(sector) * keyDiagonalMil;
                    }

                    ++keyIndex;
                }
            }
        }

    }

    private static int countPrintableKeys(List<Key> keys) {
        int count = 0;

        Key key;
        for (Iterator<Key> iterator = keys.iterator(); iterator.hasNext(); ) {
            key = iterator.next();
            if (isPrintable(key)) {
                ++count;
            }
        }
        return count;
    }

  private static boolean isPrintable(Key key) {
    // Codes below 32, negative codes included, count as not printable.
    return key.getCode() >= 32;
  }

    public List<Key> getNearbyKeys(int x, int y) {
        if (this.cells == null) {
            return EMPTY_KEYS;
        } else if (x >= 0 && x < this.width && y >= 0 && y < this.height) {
            // Row y / rows times stride cellWidth plus column x / columns, the same formula
            // buildCells used to fill the cells.
            int index = y / this.rows * this.cellWidth + x / this.columns;
            return index < this.cellCount ? this.cells[index] : EMPTY_KEYS;
        } else {
            return EMPTY_KEYS;
        }
    }
}
