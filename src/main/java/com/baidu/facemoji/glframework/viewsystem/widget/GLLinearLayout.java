/*
 * Measures and places children in a single row or column. onMeasure works in major (along the
 * orientation) and minor (across it) terms. A first pass measures children that do not wait for
 * spare room, and a second pass hands the leftover major length to weighted children in proportion
 * to weight over mWeightSum or the total weight. A last step re-measures match_parent children to
 * the minor size the layout settled on. onMeasure stores the content length in mTotalLength, which
 * onLayout reads to offset the run by gravity, so onLayout relies on a prior measure.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

/**
 * Places its children in one row or column, sharing spare room by layout_weight, as
 * android.widget.LinearLayout does.
 */
public class GLLinearLayout extends GLViewGroup {

    /**
     * Measuring and layout test only for VERTICAL, so any other value lays children out as a row.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private static final int[] LINEAR_ATTRS = sorted(android.R.attr.orientation, android.R.attr.gravity,
            android.R.attr.weightSum, android.R.attr.baselineAligned);

    /** Linear layout params: margins, a weight and a gravity. */
    public static class LayoutParams extends MarginLayoutParams {
        private static final int[] ATTRS = sorted(android.R.attr.layout_gravity, android.R.attr.layout_weight);

        public float weight;
        /**
         * -1 means unset; onLayout then uses the layout's own gravity for this child.
         */
        public int gravity = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
            // Weight defaults to 0 and gravity to -1 when the XML omits them.
            weight = a.getFloat(index(ATTRS, android.R.attr.layout_weight), 0);
            gravity = a.getInt(index(ATTRS, android.R.attr.layout_gravity), -1);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, float weight) {
            super(width, height);
            this.weight = weight;
        }

        public LayoutParams(GLViewGroup.LayoutParams source) {
            super(source);
            // From a source of another class only the base fields are copied, leaving weight 0 and
            // gravity -1.
            if (source instanceof LayoutParams) {
                weight = ((LayoutParams) source).weight;
                gravity = ((LayoutParams) source).gravity;
            }
        }
    }

    private int mOrientation = HORIZONTAL;
    private int mGravity = Gravity.START | Gravity.TOP;
    /**
     * A value of 0 or below makes onMeasure divide spare room by the sum of the child weights
     * instead.
     */
    private float mWeightSum = -1f;
    /**
     * Content length along the major axis, padding included, written by onMeasure and read by
     * onLayout to apply gravity.
     */
    private int mTotalLength;

    public GLLinearLayout(Context context) {
        super(context);
    }

    public GLLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, LINEAR_ATTRS, defStyleAttr, 0);
            // Gravity is applied only when the attribute is present (getInt falls back to -1), so
            // otherwise the START | TOP default stays.
            mOrientation = a.getInt(index(LINEAR_ATTRS, android.R.attr.orientation), HORIZONTAL);
            int gravity = a.getInt(index(LINEAR_ATTRS, android.R.attr.gravity), -1);
            if (gravity >= 0) {
                setGravity(gravity);
            }
            mWeightSum = a.getFloat(index(LINEAR_ATTRS, android.R.attr.weightSum), -1f);
            a.recycle();
        }
    }

    public void setOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            requestLayout();
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setGravity(int gravity) {
        // A gravity that lacks either axis gets START or TOP for it, so onLayout always finds a
        // value on both axes; layout is requested only on a real change.
        if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.START;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        if (mGravity != gravity) {
            mGravity = gravity;
            requestLayout();
        }
    }

    public int getGravity() {
        return mGravity;
    }

    public void setWeightSum(float weightSum) {
        // Negative values become 0, which, like the initial -1, makes onMeasure use the children's
        // total weight as the divisor.
        mWeightSum = Math.max(0f, weightSum);
    }

    @Override
    protected GLViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Rows default children to wrap_content both ways; any other orientation gives
        // match_parent width and wrap_content height.
        if (mOrientation == HORIZONTAL) {
            return new LayoutParams(GLViewGroup.LayoutParams.WRAP_CONTENT, GLViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return new LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.WRAP_CONTENT);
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

    private static float weightOf(GLView child) {
        GLViewGroup.LayoutParams lp = child.getLayoutParams();
        // Params of any other class count as weight 0.
        return lp instanceof LayoutParams ? ((LayoutParams) lp).weight : 0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Everything below works on the major and minor axes, so one code path serves rows and
        // columns.
        final boolean vertical = mOrientation == VERTICAL;
        final int majorSpec = vertical ? heightMeasureSpec : widthMeasureSpec;
        final int minorSpec = vertical ? widthMeasureSpec : heightMeasureSpec;
        final int majorMode = MeasureSpec.getMode(majorSpec);
        final int minorMode = MeasureSpec.getMode(minorSpec);
        final int majorPadding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        final int minorPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        final int count = getChildCount();
        float totalWeight = 0;
        int totalLength = 0;
        int maxMinor = 0;
        int childState = 0;
        boolean matchMinorLater = false;

        // First pass: children without weight (and weighted ones when the major size is open).
        for (int i = 0; i < count; i++) {
            final GLView child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final MarginLayoutParams lp = marginParams(child);
            final float weight = weightOf(child);
            final int majorMargins = vertical ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
            final int minorMargins = vertical ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
            final int majorDim = vertical ? lp.height : lp.width;
            totalWeight += weight;
            if (majorMode == MeasureSpec.EXACTLY && majorDim == 0 && weight > 0) {
                // Measured in the second pass, from the spare room.
                totalLength += majorMargins;
            } else {
                // Unweighted children are told how much major length earlier children already
                // took; weighted ones are measured as if they had the whole length, since the
                // second pass may resize them.
                int used = weight == 0 ? totalLength : 0;
                if (vertical) {
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, used);
                } else {
                    measureChildWithMargins(child, widthMeasureSpec, used, heightMeasureSpec, 0);
                }
                totalLength += (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + majorMargins;
            }
            final int minorDim = vertical ? lp.width : lp.height;
            // A match_parent child across an open minor size cannot be sized until the layout
            // knows its own minor size, so it is flagged for forceUniformMinor.
            if (minorMode != MeasureSpec.EXACTLY && minorDim == GLViewGroup.LayoutParams.MATCH_PARENT) {
                matchMinorLater = true;
            }
            int childMinor = (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + minorMargins;
            // Deferred children have no fresh measurement in this pass, so only their minor
            // margins count toward the widest child; the second pass recomputes maxMinor.
            if (!(majorMode == MeasureSpec.EXACTLY && majorDim == 0 && weight > 0)) {
                maxMinor = Math.max(maxMinor, childMinor);
            } else {
                maxMinor = Math.max(maxMinor, minorMargins);
            }
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }
        totalLength += majorPadding;
        // delta below is the resolved size minus this content length; when the resolved size is
        // smaller, delta is negative and weighted children shrink, each clamped at 0.
        int majorSize = Math.max(totalLength, vertical ? getSuggestedMinimumHeight() : getSuggestedMinimumWidth());
        int majorSizeAndState = resolveSizeAndState(majorSize, majorSpec, 0);
        // Only the size bits are kept here; any state flags stay in majorSizeAndState for
        // setMeasuredDimension.
        majorSize = majorSizeAndState & MEASURED_SIZE_MASK;

        // Second pass: share the room left over among weighted children.
        int delta = majorSize - totalLength;
        // Weighted children are re-measured when there is spare or missing room, or when the major
        // size is exact, so zero-size weighted children deferred from the first pass get measured
        // even when delta is 0.
        if (totalWeight > 0 && (delta != 0 || majorMode == MeasureSpec.EXACTLY)) {
            // A positive mWeightSum fixes the divisor: with weightSum 2 and a single child of
            // weight 1, that child gets half of delta and the rest stays empty.
            float weightSum = mWeightSum > 0f ? mWeightSum : totalWeight;
            totalLength = 0;
            maxMinor = 0;
            for (int i = 0; i < count; i++) {
                final GLView child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                final MarginLayoutParams lp = marginParams(child);
                final float weight = weightOf(child);
                final int majorMargins = vertical ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
                final int minorMargins = vertical ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
                final int majorDim = vertical ? lp.height : lp.width;
                final int minorDim = vertical ? lp.width : lp.height;
                if (weight > 0) {
                    // Each share is taken from what remains of delta and weightSum, so rounding
                    // leftovers fall to later children: delta 100 over weights 1, 1, 1 gives 33,
                    // then 67 / 2 = 33, then 34, summing to 100.
                    int share = (int) (weight * delta / weightSum);
                    weightSum -= weight;
                    delta -= share;
                    int childMajor;
                    // Deferred children get exactly their share; children measured in the first
                    // pass grow or shrink from their measured size by it, never below 0.
                    if (majorMode == MeasureSpec.EXACTLY && majorDim == 0) {
                        childMajor = Math.max(0, share);
                    } else {
                        childMajor = Math.max(0, (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + share);
                    }
                    int childMajorSpec = MeasureSpec.makeMeasureSpec(childMajor, MeasureSpec.EXACTLY);
                    // The minor spec comes from the layout's own minor spec less padding and this
                    // child's margins, with the child's declared minor dimension.
                    int childMinorSpec = getChildMeasureSpec(minorSpec, minorPadding + minorMargins, minorDim);
                    if (vertical) {
                        child.measure(childMinorSpec, childMajorSpec);
                    } else {
                        child.measure(childMajorSpec, childMinorSpec);
                    }
                    childState = combineMeasuredStates(childState, child.getMeasuredState());
                }
                // Length and widest child are summed afresh over every visible child, weighted or
                // not, because the first-pass totals counted deferred children by margins only.
                totalLength += (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + majorMargins;
                maxMinor = Math.max(maxMinor, (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + minorMargins);
            }
            totalLength += majorPadding;
        }
        // Includes major padding; when the second pass is skipped this is the first-pass length.
        mTotalLength = totalLength;
        maxMinor += minorPadding;
        maxMinor = Math.max(maxMinor, vertical ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight());
        // Child states go to the minor dimension; for a row that is the height, so they are
        // shifted into the height-state bits, and the row's width also carries the width-state
        // bits.
        int minorSizeAndState = resolveSizeAndState(maxMinor, minorSpec,
                vertical ? childState : childState << android.view.View.MEASURED_HEIGHT_STATE_SHIFT);
        if (vertical) {
            setMeasuredDimension(minorSizeAndState, majorSizeAndState);
        } else {
            setMeasuredDimension(majorSizeAndState | (childState & android.view.View.MEASURED_STATE_MASK),
                    minorSizeAndState);
        }
        // Runs after setMeasuredDimension because it reads the layout's final minor size.
        if (matchMinorLater) {
            forceUniformMinor(count, vertical, vertical ? heightMeasureSpec : widthMeasureSpec);
        }
    }

    /** Gives match_parent children of an open minor size the size this layout took. */
    private void forceUniformMinor(int count, boolean vertical, int majorSpec) {
        // Each visible match_parent child is re-measured with an exact spec of this minor size;
        // its params' major dimension is set to its current measured major size for that call and
        // then restored, so the child is asked for the major size it already has.
        int minor = vertical ? getMeasuredWidth() : getMeasuredHeight();
        int uniformSpec = MeasureSpec.makeMeasureSpec(minor, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            final GLView child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = marginParams(child);
            int minorDim = vertical ? lp.width : lp.height;
            if (minorDim == GLViewGroup.LayoutParams.MATCH_PARENT) {
                int oldMajor = vertical ? lp.height : lp.width;
                int majorSize = vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
                if (vertical) {
                    lp.height = majorSize;
                    measureChildWithMargins(child, uniformSpec, 0, majorSpec, 0);
                    lp.height = oldMajor;
                } else {
                    lp.width = majorSize;
                    measureChildWithMargins(child, majorSpec, 0, uniformSpec, 0);
                    lp.width = oldMajor;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the sizes from the last measure: the major start comes from the layout's gravity
        // and mTotalLength, and each child's minor offset from its own gravity or, failing that,
        // the layout's.
        final boolean vertical = mOrientation == VERTICAL;
        final int width = r - l;
        final int height = b - t;
        int childMajor;
        // Rows resolve start and end as if text ran left to right, so START acts as LEFT; columns
        // use the vertical bits as they are.
        final int majorGravity = vertical ? mGravity & Gravity.VERTICAL_GRAVITY_MASK
                : Gravity.getAbsoluteGravity(mGravity, android.view.View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (vertical) {
            switch (majorGravity) {
                case Gravity.BOTTOM:
                    // mTotalLength already includes both paddings: height 500, padding 10 and 10,
                    // children 200 give mTotalLength 220 and a start of 290, so the run ends at
                    // 490, just inside the bottom padding; centred, it starts at 10 + 280 / 2 =
                    // 150.
                    childMajor = getPaddingTop() + height - mTotalLength;
                    break;
                case Gravity.CENTER_VERTICAL:
                    childMajor = getPaddingTop() + (height - mTotalLength) / 2;
                    break;
                default:
                    childMajor = getPaddingTop();
            }
        } else {
            switch (majorGravity) {
                case Gravity.RIGHT:
                    childMajor = getPaddingLeft() + width - mTotalLength;
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    childMajor = getPaddingLeft() + (width - mTotalLength) / 2;
                    break;
                default:
                    childMajor = getPaddingLeft();
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            final GLView child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final MarginLayoutParams lp = marginParams(child);
            final int cw = child.getMeasuredWidth();
            final int ch = child.getMeasuredHeight();
            // A child gravity of -1 falls back to the layout's gravity.
            int gravity = lp instanceof LayoutParams ? ((LayoutParams) lp).gravity : -1;
            if (gravity < 0) {
                gravity = mGravity;
            }
            if (vertical) {
                int childLeft;
                switch (Gravity.getAbsoluteGravity(gravity, android.view.View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        // Centres within the padded width, then shifts by the difference between
                        // the left and right margins.
                        childLeft = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - cw) / 2
                                + lp.leftMargin - lp.rightMargin;
                        break;
                    case Gravity.RIGHT:
                        childLeft = width - getPaddingRight() - cw - lp.rightMargin;
                        break;
                    default:
                        childLeft = getPaddingLeft() + lp.leftMargin;
                }
                // Margins are added before and after each child, so the next child starts past
                // this one's trailing margin.
                childMajor += lp.topMargin;
                child.layout(childLeft, childMajor, childLeft + cw, childMajor + ch);
                childMajor += ch + lp.bottomMargin;
            } else {
                int childTop;
                // Rows read only the vertical bits of the gravity; a gravity with none of them
                // places the child at the top.
                switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.CENTER_VERTICAL:
                        childTop = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom() - ch) / 2
                                + lp.topMargin - lp.bottomMargin;
                        break;
                    case Gravity.BOTTOM:
                        childTop = height - getPaddingBottom() - ch - lp.bottomMargin;
                        break;
                    default:
                        childTop = getPaddingTop() + lp.topMargin;
                }
                childMajor += lp.leftMargin;
                child.layout(childMajor, childTop, childMajor + cw, childTop + ch);
                childMajor += cw + lp.rightMargin;
            }
        }
    }
}
