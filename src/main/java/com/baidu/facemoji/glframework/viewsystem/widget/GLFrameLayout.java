/*
 * Lays children over one another inside the padded area, sizes itself to the largest child plus
 * margins, and then places each child by its gravity. onMeasure measures visible children, or all
 * of them when measureAllChildren is set, keeps the widest and tallest, and resolves its own size.
 * It then measures match-parent children again against that final size. onLayout reads each
 * child's measured size and gravity to find its left and top edges, and LayoutParams carries the
 * gravity, with -1 meaning not set.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

import java.util.ArrayList;

/**
 * Stacks its children, each placed by its layout_gravity, as android.widget.FrameLayout does.
 */
public class GLFrameLayout extends GLViewGroup {

    /**
     * Used when a child's gravity is unspecified; because onLayout resolves gravity left-to-right,
     * START acts as LEFT.
     */
    private static final int DEFAULT_CHILD_GRAVITY = Gravity.TOP | Gravity.START;
    private static final int[] FRAME_ATTRS = sorted(android.R.attr.measureAllChildren);

    /** Frame layout params: margins and a gravity. */
    public static class LayoutParams extends MarginLayoutParams {
        private static final int[] ATTRS = sorted(android.R.attr.layout_gravity);
        /**
         * Sentinel for a missing layout_gravity; onLayout replaces it with DEFAULT_CHILD_GRAVITY.
         */
        public static final int UNSPECIFIED_GRAVITY = -1;

        public int gravity = UNSPECIFIED_GRAVITY;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
            // A missing layout_gravity keeps the -1 sentinel.
            gravity = a.getInt(index(ATTRS, android.R.attr.layout_gravity), UNSPECIFIED_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }

        /**
         * Gravity is copied only from another frame LayoutParams; other param types keep the
         * unspecified gravity.
         */
        public LayoutParams(GLViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                gravity = ((LayoutParams) source).gravity;
            }
        }
    }

    private boolean mMeasureAllChildren;
    /**
     * Scratch list reused on every measure pass, holding the children that must be measured again
     * once this layout's size is fixed.
     */
    private final ArrayList<GLView> mMatchParentChildren = new ArrayList<>(1);

    public GLFrameLayout(Context context) {
        super(context);
    }

    public GLFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, FRAME_ATTRS, defStyleAttr, 0);
            mMeasureAllChildren = a.getBoolean(0, false);
            a.recycle();
        }
    }

    public void setMeasureAllChildren(boolean measureAll) {
        mMeasureAllChildren = measureAll;
    }

    @Override
    protected GLViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the frame in both directions.
        return new LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public GLViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected GLViewGroup.LayoutParams generateLayoutParams(GLViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(GLViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // When either dimension is not exact, this layout's size depends on its children, so
        // match-parent children measured against the parent's spec may be wrong and are collected
        // for a second pass.
        final boolean measureMatchParentChildren = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        mMatchParentChildren.clear();
        int maxHeight = 0;
        int maxWidth = 0;
        int childState = 0;
        for (int i = 0; i < count; i++) {
            final GLView child = getChildAt(i);
            // GONE children are skipped unless measureAllChildren is set, in which case they still
            // count toward the size.
            if (mMeasureAllChildren || child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final MarginLayoutParams lp = marginParams(child);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                // Merged measured states carry the too-small flags of children into this layout's
                // resolved size.
                childState = combineMeasuredStates(childState, child.getMeasuredState());
                if (measureMatchParentChildren && (lp.width == GLViewGroup.LayoutParams.MATCH_PARENT
                        || lp.height == GLViewGroup.LayoutParams.MATCH_PARENT)) {
                    mMatchParentChildren.add(child);
                }
            }
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        // The height state bits are shifted into the height position that resolveSizeAndState
        // expects.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << android.view.View.MEASURED_HEIGHT_STATE_SHIFT));
        count = mMatchParentChildren.size();
        // The second pass runs only with two or more collected children; a single one keeps its
        // first-pass measurement.
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                final GLView child = mMatchParentChildren.get(i);
                final MarginLayoutParams lp = marginParams(child);
                final int childWidthMeasureSpec;
                if (lp.width == GLViewGroup.LayoutParams.MATCH_PARENT) {
                    // A match-parent dimension gets an exact spec of the final content size minus
                    // margins, clamped at zero; for example measured width 300, padding 10+10 and
                    // margins 5+5 give exactly 270.
                    final int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                            - lp.leftMargin - lp.rightMargin);
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                } else {
                    // Other dimensions are derived again from the original spec, with padding and
                    // margins counted as used space.
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
                }
                final int childHeightMeasureSpec;
                if (lp.height == GLViewGroup.LayoutParams.MATCH_PARENT) {
                    final int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                            - lp.topMargin - lp.bottomMargin);
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
                }
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int parentLeft = getPaddingLeft();
        // Right and bottom limits are relative to this view, since children are placed in its own
        // coordinates.
        final int parentRight = right - left - getPaddingRight();
        final int parentTop = getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            final GLView child = getChildAt(i);
            // GONE children are never placed, even when measureAllChildren counted them.
            if (child.getVisibility() == GONE) {
                continue;
            }
            final MarginLayoutParams lp = marginParams(child);
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            // Params of another type fall back to the unspecified gravity and so to top-start.
            int gravity = lp instanceof LayoutParams ? ((LayoutParams) lp).gravity : LayoutParams.UNSPECIFIED_GRAVITY;
            if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
                gravity = DEFAULT_CHILD_GRAVITY;
            }
            // Layout direction is fixed to left-to-right, so START maps to LEFT and END to RIGHT.
            final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, android.view.View.LAYOUT_DIRECTION_LTR);
            int childLeft;
            switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    // Centred in the content width, then shifted by the margin difference; for
                    // example content 10..290, child width 100 and no margins give left 10 + 180/2
                    // = 100.
                    childLeft = parentLeft + (parentRight - parentLeft - width) / 2 + lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    childLeft = parentRight - width - lp.rightMargin;
                    break;
                // LEFT and any other horizontal value align to the left edge plus the left margin.
                default:
                    childLeft = parentLeft + lp.leftMargin;
            }
            int childTop;
            // Vertical bits are read from the unresolved gravity, since layout direction does not
            // affect them.
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    childTop = parentTop + (parentBottom - parentTop - height) / 2 + lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = parentBottom - height - lp.bottomMargin;
                    break;
                // TOP, no vertical gravity and any other value align to the top edge plus the top
                // margin.
                default:
                    childTop = parentTop + lp.topMargin;
            }
            // Each child keeps its measured size; gravity only moves it.
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }
}
