/*
 * Lays out the visible children as a grid of equal cells with a fixed column count chosen by
 * screen orientation at construction. onMeasure sizes every cell from the given width and a
 * minimum height taken from the keyboard input height, and onLayout then places the cells row by
 * row, replacing the positions the base linear layout assigned.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.zalbetia.R;

import app.util2.DisplayUtils;

public class SubCandidateContainer extends GLLinearLayout {
    /**
     * Columns per row: the landscape attribute (default 6) or the portrait one (default 4), fixed
     * for the view's lifetime.
     */
    private int maxColumns;
    private int horizontalGap;
    private int verticalGap;
    /**
     * minHeight is the sized keyboard input height and the floor for the whole container;
     * minItemHeight, 60 dp, is the floor for one cell.
     */
    private int minHeight;
    private int minItemHeight;

    public SubCandidateContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubCandidateContainer(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SubCandidateContainer, defStyle, 0);
        int portraitColumns = typedArray.getInt(R.styleable.SubCandidateContainer_subCandidatePortraitColumns, 4);
        int landscapeColumns = typedArray.getInt(R.styleable.SubCandidateContainer_subCandidateLandscapeColumns, 6);
        maxColumns = DisplayUtils.isLandscape(context.getApplicationContext()) ? landscapeColumns : portraitColumns;
        horizontalGap = (int) typedArray.getDimension(R.styleable.SubCandidateContainer_subCandidateHorizontalGap, 0.0f);
        verticalGap = (int) typedArray.getDimension(R.styleable.SubCandidateContainer_subCandidateVerticalGap, 0.0f);
        typedArray.recycle();

        minHeight = KeyboardSizeManager.getSizedInputHeight(context.getApplicationContext());
        minItemHeight = DisplayUtils.dpToPx(context.getApplicationContext(), 60.0f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base layout runs first, then each visible child is re-laid in the grid. Each cell is
        // preceded by horizontalGap; on a wrap, left resets to horizontalGap and top advances by
        // verticalGap plus the cell height, which onMeasure made equal for all cells.
        super.onLayout(changed, l, t, r, b);
        int left = 0;
        int top = verticalGap;
        int column = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final GLView child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (column >= maxColumns) {
                    column = 0;
                    left = horizontalGap;
                    top = top + verticalGap + child.getMeasuredHeight();
                } else {
                    left = left + horizontalGap;
                }
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left = left + child.getMeasuredWidth();
                column++;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int subCandidateSize = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final GLView child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                subCandidateSize++;
            }
        }
        // Example: 1080 px wide, 4 columns, gap 8 and 6 visible children give rows 2 and itemWidth
        // (1080 - 40) / 4 = 260; with minHeight 600 and verticalGap 10, itemHeight is (600 - 30) /
        // 2 = 285.
        int rows = (int) Math.ceil((double) subCandidateSize / (double) maxColumns);
        int columns = maxColumns;
        int itemWidth = (widthSize - (columns + 1) * horizontalGap) / columns;
        // With no visible children rows is 0, so the division is avoided and minItemHeight is
        // used.
        int itemHeight = rows > 0 ? (minHeight - (rows + 1) * verticalGap) / rows : minItemHeight;
        itemHeight = Math.max(itemHeight, minItemHeight);
        for (int i = 0; i < count; i++) {
            final GLView child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            }
        }
        // The height covers the rows and their gaps but is never below minHeight: 2 * 285 + 30 =
        // 600 in the example.
        setMeasuredDimension(widthSize, Math.max(itemHeight * rows + (rows + 1) * verticalGap, minHeight));
    }
}
