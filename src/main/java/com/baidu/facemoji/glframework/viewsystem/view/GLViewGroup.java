/*
 * Keeps an ordered list of child GLViews and runs the container side of the view tree over it:
 * adding and removing children with their layout params, passing attach, visibility and focus
 * changes down, and passing dirty areas and focus changes up to the parent. Measuring goes through
 * the platform's child measure-spec rules, and drawing walks the list in order, clipping to
 * padding and to each child. Touch handling picks the topmost child under a DOWN and keeps it as
 * the single gesture target until UP, CANCEL, interception or detach. Subclasses must implement
 * onLayout to place the children.
 */
package com.baidu.facemoji.glframework.viewsystem.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A GLView holding child GLViews: layout params, measuring helpers, drawing of the children and
 * touch dispatch to the child under the pointer, as android.view.ViewGroup does.
 */
public abstract class GLViewGroup extends GLView implements GLViewParent {

    /**
     * Set to the platform's own values, so code that passes the android.view.ViewGroup constants
     * gets the same behaviour here.
     */
    public static final int FOCUS_BEFORE_DESCENDANTS = ViewGroup.FOCUS_BEFORE_DESCENDANTS;
    public static final int FOCUS_AFTER_DESCENDANTS = ViewGroup.FOCUS_AFTER_DESCENDANTS;
    public static final int FOCUS_BLOCK_DESCENDANTS = ViewGroup.FOCUS_BLOCK_DESCENDANTS;

    /**
     * Group attributes read in the constructor; obtainStyledAttributes expects ids in ascending
     * order, and each value is read at the position index gives for its id in this same array.
     */
    private static final int[] GROUP_ATTRS = sorted(android.R.attr.clipChildren, android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability);

    /** How big a child wants to be in its parent. */
    public static class LayoutParams {
        /**
         * Negative sizes are special requests that getChildMeasureSpec reads as fill the parent
         * (-1) or fit the content (-2); zero and positive values are exact pixel sizes.
         */
        public static final int MATCH_PARENT = -1;
        @Deprecated
        public static final int FILL_PARENT = -1;
        public static final int WRAP_CONTENT = -2;

        private static final int[] ATTRS = sorted(android.R.attr.layout_width, android.R.attr.layout_height);

        public int width;
        public int height;

        public LayoutParams(Context c, AttributeSet attrs) {
            // A layout_width or layout_height missing from the XML falls back to WRAP_CONTENT.
            TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
            width = a.getLayoutDimension(index(ATTRS, android.R.attr.layout_width), WRAP_CONTENT);
            height = a.getLayoutDimension(index(ATTRS, android.R.attr.layout_height), WRAP_CONTENT);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Copies only the two sizes; a subclass of the source loses its extra fields.
         */
        public LayoutParams(LayoutParams source) {
            this.width = source.width;
            this.height = source.height;
        }
    }

    /** Layout params with margins. */
    public static class MarginLayoutParams extends LayoutParams {
        private static final int[] ATTRS = sorted(android.R.attr.layout_margin, android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginTop, android.R.attr.layout_marginRight, android.R.attr.layout_marginBottom,
                android.R.attr.layout_marginStart, android.R.attr.layout_marginEnd,
                android.R.attr.layout_marginHorizontal, android.R.attr.layout_marginVertical);

        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;

        public MarginLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
            // Each margin resolves from the most specific attribute present: start/end, then
            // left/right or top/bottom, then horizontal/vertical, then layout_margin, then 0. For
            // example, layout_margin=8 with layout_marginHorizontal=4 gives leftMargin 4 and
            // topMargin 8; adding layout_marginStart=2 makes leftMargin 2.
            int margin = a.getDimensionPixelSize(index(ATTRS, android.R.attr.layout_margin), 0);
            int horizontal = a.getDimensionPixelSize(index(ATTRS, android.R.attr.layout_marginHorizontal), margin);
            int vertical = a.getDimensionPixelSize(index(ATTRS, android.R.attr.layout_marginVertical), margin);
            // Start and end are stored as left and right whatever the layout direction.
            leftMargin = a.getDimensionPixelSize(index(ATTRS, android.R.attr.layout_marginStart),
                    a.getDimensionPixelSize(index(ATTRS, android.R.attr.layout_marginLeft), horizontal));
            rightMargin = a.getDimensionPixelSize(index(ATTRS, android.R.attr.layout_marginEnd),
                    a.getDimensionPixelSize(index(ATTRS, android.R.attr.layout_marginRight), horizontal));
            topMargin = a.getDimensionPixelSize(index(ATTRS, android.R.attr.layout_marginTop), vertical);
            bottomMargin = a.getDimensionPixelSize(index(ATTRS, android.R.attr.layout_marginBottom), vertical);
            a.recycle();
        }

        public MarginLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * A plain LayoutParams source keeps all four margins at zero.
         */
        public MarginLayoutParams(LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                leftMargin = m.leftMargin;
                topMargin = m.topMargin;
                rightMargin = m.rightMargin;
                bottomMargin = m.bottomMargin;
            }
        }

        public void setMargins(int left, int top, int right, int bottom) {
            leftMargin = left;
            topMargin = top;
            rightMargin = right;
            bottomMargin = bottom;
        }

        /**
         * Start and end map straight onto left and right, matching how the XML constructor reads
         * them.
         */
        public void setMarginStart(int start) {
            leftMargin = start;
        }

        public void setMarginEnd(int end) {
            rightMargin = end;
        }

        public int getMarginStart() {
            return leftMargin;
        }

        public int getMarginEnd() {
            return rightMargin;
        }
    }

    /**
     * Index order is drawing order: later children are drawn over earlier ones, and touch
     * hit-testing walks the list from the end so the top child is tried first.
     */
    private final ArrayList<GLView> mChildren = new ArrayList<>();
    /**
     * The one child receiving the current gesture; set when it accepts a DOWN and cleared on UP or
     * CANCEL, on interception, on detach and when it is detached or found no longer parented here.
     */
    private GLView mFirstTouchTarget;
    /**
     * Set by a child's request; cleared again on each DOWN and at the end of each gesture, so a
     * request lasts one gesture at most.
     */
    private boolean mDisallowIntercept;
    private boolean mClipChildren = true;
    private boolean mClipToPadding = true;
    private int mDescendantFocusability = FOCUS_BEFORE_DESCENDANTS;
    private GLView mFocusedChild;
    private boolean mMotionSplitting;

    public GLViewGroup(Context context) {
        super(context);
    }

    public GLViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, GROUP_ATTRS, defStyleAttr, 0);
            mClipChildren = a.getBoolean(index(GROUP_ATTRS, android.R.attr.clipChildren), true);
            mClipToPadding = a.getBoolean(index(GROUP_ATTRS, android.R.attr.clipToPadding), true);
            // The attribute's enum values 0, 1 and 2 are mapped onto the constants; any other
            // value falls back to FOCUS_BEFORE_DESCENDANTS.
            int focusability = a.getInt(index(GROUP_ATTRS, android.R.attr.descendantFocusability), 0);
            mDescendantFocusability = focusability == 1 ? FOCUS_AFTER_DESCENDANTS
                    : focusability == 2 ? FOCUS_BLOCK_DESCENDANTS : FOCUS_BEFORE_DESCENDANTS;
            a.recycle();
        }
    }

    // ---------------------------------------------------------------- layout params

    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Returns the given params unchanged; subclasses that need their own params type convert
        // here, since addViewInner calls this when checkLayoutParams rejects them.
        return p;
    }

    protected boolean checkLayoutParams(LayoutParams p) {
        return p != null;
    }

    // ---------------------------------------------------------------- children

    public int getChildCount() {
        return mChildren.size();
    }

    public GLView getChildAt(int index) {
        // An index out of range returns null instead of throwing, so callers must check the
        // result.
        if (index < 0 || index >= mChildren.size()) {
            return null;
        }
        return mChildren.get(index);
    }

    public int indexOfChild(GLView child) {
        return mChildren.indexOf(child);
    }

    public void addView(GLView child) {
        addView(child, -1);
    }

    public void addView(GLView child, int index) {
        // Params already on the child win; defaults are only made when it has none.
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        addView(child, index, params);
    }

    public void addView(GLView child, int width, int height) {
        // The given width and height replace the default sizes, so they may also be MATCH_PARENT
        // or WRAP_CONTENT.
        LayoutParams params = generateDefaultLayoutParams();
        params.width = width;
        params.height = height;
        addView(child, -1, params);
    }

    public void addView(GLView child, LayoutParams params) {
        addView(child, -1, params);
    }

    public void addView(GLView child, int index, LayoutParams params) {
        // Layout is requested and the group invalidated before the child is inserted;
        // addViewInLayout skips both.
        requestLayout();
        invalidate();
        addViewInner(child, index, params, false);
    }

    protected boolean addViewInLayout(GLView child, int index, LayoutParams params) {
        return addViewInLayout(child, index, params, false);
    }

    protected boolean addViewInLayout(GLView child, int index, LayoutParams params, boolean preventRequestLayout) {
        // Clearing the parent field first lets addViewInner's has-a-parent check pass for this
        // child.
        child.mParent = null;
        addViewInner(child, index, params, preventRequestLayout);
        return true;
    }

    /**
     * Order matters: the parent check runs before anything changes, params are fixed before the
     * child is listed, and the parent is assigned before attach so the child is fully in the tree
     * when its attach callbacks run.
     */
    private void addViewInner(GLView child, int index, LayoutParams params, boolean preventRequestLayout) {
        if (child.getParent() != null) {
            throw new IllegalStateException("The specified child already has a parent. "
                    + "You must call removeView() on the child's parent first.");
        }
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        // Writing the field directly bypasses setLayoutParams on the child.
        if (preventRequestLayout) {
            child.mLayoutParams = params;
        } else {
            child.setLayoutParams(params);
        }
        // A negative or too large index appends: with three children, index -1 or 7 both insert at
        // 3.
        if (index < 0 || index > mChildren.size()) {
            index = mChildren.size();
        }
        // Attach is passed on only when this group is itself attached; otherwise the child is
        // attached later with the group.
        mChildren.add(index, child);
        child.assignParent(this);
        if (mAttachInfo != null) {
            child.dispatchAttachedToWindow(mAttachInfo);
        }
        onViewAdded(child);
    }

    protected void onViewAdded(GLView child) {
    }

    protected void onViewRemoved(GLView child) {
    }

    public void removeView(GLView view) {
        int index = mChildren.indexOf(view);
        if (index >= 0) {
            removeViewAt(index);
        }
    }

    public void removeViewInLayout(GLView view) {
        int index = mChildren.indexOf(view);
        if (index >= 0) {
            removeViewInternal(index);
        }
    }

    public void removeViewAt(int index) {
        removeViewInternal(index);
        requestLayout();
        invalidate();
    }

    public void removeViews(int start, int count) {
        // Removes from the highest index down so the lower indices still point at the right
        // children: start 1, count 2 removes index 2 then index 1. The range is not checked, so an
        // index past the end throws from the list.
        for (int i = start + count - 1; i >= start; i--) {
            removeViewInternal(i);
        }
        requestLayout();
        invalidate();
    }

    public void removeAllViews() {
        removeAllViewsInLayout();
        requestLayout();
        invalidate();
    }

    public void removeAllViewsInLayout() {
        // Walks backward for the same reason as removeViews and skips requestLayout and
        // invalidate.
        for (int i = mChildren.size() - 1; i >= 0; i--) {
            removeViewInternal(i);
        }
    }

    /**
     * Focus is cleared and the child detached while it is still in the list and parented, then it
     * is removed and unparented before the hook runs. The touch target is not cleared here;
     * dispatchTouchEvent drops it on the next event once the child's parent is no longer this
     * group.
     */
    private void removeViewInternal(int index) {
        GLView view = mChildren.get(index);
        if (view == mFocusedChild) {
            view.clearFocus();
            mFocusedChild = null;
        }
        if (view.mAttachInfo != null) {
            view.dispatchDetachedFromWindow();
        }
        mChildren.remove(index);
        view.assignParent(null);
        onViewRemoved(view);
    }

    /** Attaches a child that was removed with detachViewFromParent, keeping its state. */
    protected void attachViewToParent(GLView child, int index, LayoutParams params) {
        child.mLayoutParams = params;
        if (index < 0 || index > mChildren.size()) {
            index = mChildren.size();
        }
        mChildren.add(index, child);
        child.assignParent(this);
    }

    protected void detachViewFromParent(GLView child) {
        // Only a child actually in the list is unparented; it stays attached to the window and
        // keeps its focus bookkeeping.
        if (mChildren.remove(child)) {
            if (child == mFirstTouchTarget) {
                mFirstTouchTarget = null;
            }
            child.assignParent(null);
        }
    }

    /**
     * Moving the child to the end makes it drawn last and hit-tested first.
     */
    public void bringChildToFront(GLView child) {
        if (mChildren.remove(child)) {
            mChildren.add(child);
            requestLayout();
            invalidate();
        }
    }

    protected void onChildVisibilityChanged(GLView child, int oldVisibility, int newVisibility) {
    }

    @Override
    void dispatchAttachedToWindow(AttachInfo info) {
        // The group is attached before its children, so each child sees a parent that is already
        // attached.
        super.dispatchAttachedToWindow(info);
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).dispatchAttachedToWindow(info);
        }
    }

    @Override
    void dispatchWindowFocusChanged(boolean hasWindowFocus) {
        super.dispatchWindowFocusChanged(hasWindowFocus);
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).dispatchWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    void dispatchDetachedFromWindow() {
        // Children detach before the group does, the reverse of attach order.
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).dispatchDetachedFromWindow();
        }
        mFirstTouchTarget = null;
        super.dispatchDetachedFromWindow();
    }

    @Override
    void dispatchVisibilityChanged(GLView changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).dispatchVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Children are told only when the value actually changes, and they receive this group as
        // the view whose visibility changed.
        int old = getVisibility();
        super.setVisibility(visibility);
        if (old != visibility) {
            for (int i = 0; i < mChildren.size(); i++) {
                mChildren.get(i).dispatchVisibilityChanged(this, visibility);
            }
        }
    }

    @Override
    protected GLView findViewTraversal(int id) {
        // Depth-first search: this view first, then each child's subtree in index order, returning
        // the first match.
        if (id == getId()) {
            return this;
        }
        for (int i = 0; i < mChildren.size(); i++) {
            GLView v = mChildren.get(i).findViewTraversal(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Override
    protected GLView findViewWithTagTraversal(Object tag) {
        // equals is called on the tag, so a null tag throws NullPointerException.
        if (tag.equals(getTag())) {
            return this;
        }
        for (int i = 0; i < mChildren.size(); i++) {
            GLView v = mChildren.get(i).findViewWithTagTraversal(tag);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Override
    protected void dispatchSetSelected(boolean selected) {
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).setSelected(selected);
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        for (int i = 0; i < mChildren.size(); i++) {
            GLView child = mChildren.get(i);
            // Pressing reaches only children that are neither clickable nor long-clickable, so
            // those handle their own pressed state; releasing clears every child.
            if (!pressed || (!child.isClickable() && !child.isLongClickable())) {
                child.setPressed(pressed);
            }
        }
    }

    public void setClipChildren(boolean clipChildren) {
        mClipChildren = clipChildren;
        invalidate();
    }

    public boolean getClipChildren() {
        return mClipChildren;
    }

    public void setClipToPadding(boolean clipToPadding) {
        mClipToPadding = clipToPadding;
        invalidate();
    }

    public boolean getClipToPadding() {
        return mClipToPadding;
    }

    /** A drawing-cache hint of the platform; children are always drawn directly here. */
    public void setAlwaysDrawnWithCacheEnabled(boolean always) {
    }

    public void setMotionEventSplittingEnabled(boolean split) {
        mMotionSplitting = split;
    }

    // ---------------------------------------------------------------- focus

    public int getDescendantFocusability() {
        return mDescendantFocusability;
    }

    public void setDescendantFocusability(int focusability) {
        mDescendantFocusability = focusability;
    }

    public GLView getFocusedChild() {
        return mFocusedChild;
    }

    @Override
    public boolean hasFocus() {
        // True when this group or any descendant on the focused-child chain holds focus.
        return isFocused() || mFocusedChild != null;
    }

    @Override
    public GLView findFocus() {
        if (isFocused()) {
            return this;
        }
        // Follows the focused-child chain down to the view that actually holds focus.
        return mFocusedChild == null ? null : mFocusedChild.findFocus();
    }

    @Override
    public boolean requestFocus(int direction) {
        // BLOCK never tries the children; BEFORE tries the group first and then the children;
        // AFTER tries the children first and the group only if none takes focus.
        if (mDescendantFocusability == FOCUS_BLOCK_DESCENDANTS) {
            return super.requestFocus(direction);
        }
        if (mDescendantFocusability == FOCUS_BEFORE_DESCENDANTS) {
            return super.requestFocus(direction) || requestChildrenFocus(direction);
        }
        return requestChildrenFocus(direction) || super.requestFocus(direction);
    }

    private boolean requestChildrenFocus(int direction) {
        // The first visible child in index order that accepts focus wins; later children are not
        // asked.
        for (int i = 0; i < mChildren.size(); i++) {
            GLView child = mChildren.get(i);
            if (child.getVisibility() == VISIBLE && child.requestFocus(direction)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestChildFocus(GLView child, GLView focused) {
        // Under FOCUS_BLOCK_DESCENDANTS focus changes inside this group are not recorded or passed
        // up.
        if (mDescendantFocusability == FOCUS_BLOCK_DESCENDANTS) {
            return;
        }
        // The group drops its own focus since focus now lies below it.
        unFocus();
        // When focus moves to a different child, the view that held focus in the old branch loses
        // it and that branch's chain of focused-child pointers is cleared.
        if (mFocusedChild != child) {
            if (mFocusedChild != null) {
                GLView old = mFocusedChild.findFocus();
                if (old != null && old != focused) {
                    old.unFocus();
                    if (old.mParent instanceof GLViewGroup) {
                        ((GLViewGroup) old.mParent).clearFocusedChildChain(old);
                    }
                }
            }
            mFocusedChild = child;
        }
        // Every ancestor is told in turn, so each records which of its children leads to the
        // focused view.
        if (mParent != null) {
            mParent.requestChildFocus(this, focused);
        }
    }

    /**
     * Walks up from the group that holds from, clearing each group's focused child while it still
     * points down the chain. For A holding B holding C, calling on B with from C clears B's
     * pointer, then A's if it points at B, and stops at the first group that points elsewhere.
     */
    private void clearFocusedChildChain(GLView from) {
        GLViewGroup group = this;
        GLView child = from;
        while (group != null && group.mFocusedChild == child) {
            group.mFocusedChild = null;
            child = group;
            group = group.mParent instanceof GLViewGroup ? (GLViewGroup) group.mParent : null;
        }
    }

    @Override
    public void clearChildFocus(GLView child) {
        // Clears the whole chain upward, not just this level.
        mFocusedChild = null;
        if (mParent != null) {
            mParent.clearChildFocus(this);
        }
    }

    @Override
    public void clearFocus() {
        // The focused descendant is cleared first, then the group itself.
        if (mFocusedChild != null) {
            GLView focused = mFocusedChild.findFocus();
            if (focused != null) {
                focused.clearFocus();
            }
        }
        super.clearFocus();
    }

    // ---------------------------------------------------------------- invalidation, layout requests

    @Override
    public void invalidateChild(GLView child, Rect dirty) {
        // Nothing is passed up when there is no parent or when the group is not visible.
        if (mParent == null || getVisibility() != VISIBLE) {
            return;
        }
        // The child's dirty area is moved into this group's coordinates by the child's position:
        // dirty (0,0,10,10) on a child at (20,30) becomes (20,30,30,40).
        Rect r = new Rect(dirty);
        r.offset(child.mLeft, child.mTop);
        // With a transform the area goes through the child's matrix instead, rounded outward so
        // fractional edges stay covered.
        if (child.hasTransform()) {
            android.graphics.RectF rf = new android.graphics.RectF(dirty);
            child.getMatrix().mapRect(rf);
            r.set((int) Math.floor(rf.left) + child.mLeft, (int) Math.floor(rf.top) + child.mTop,
                    (int) Math.ceil(rf.right) + child.mLeft, (int) Math.ceil(rf.bottom) + child.mTop);
        }
        // An animated child makes the whole visible area dirty, because its drawn area can lie
        // outside its bounds.
        if (child.getAnimation() != null) {
            r.set(mScrollX, mScrollY, mScrollX + getWidth(), mScrollY + getHeight());
        }
        invalidate(r.left, r.top, r.right, r.bottom);
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        if (mParent != null && getVisibility() == VISIBLE) {
            // Scroll is subtracted so the area is in visible coordinates: a scroll of 5 moves left
            // 20 to 15. For the animated-child rect built with mScrollX this yields
            // (0,0,width,height).
            Rect dirty = new Rect(l - mScrollX, t - mScrollY, r - mScrollX, b - mScrollY);
            // Without child clipping, children may draw outside the group, so the area is widened
            // to cover at least the group's own bounds.
            if (!mClipChildren) {
                dirty.set(Math.min(dirty.left, 0), Math.min(dirty.top, 0), Math.max(dirty.right, getWidth()),
                        Math.max(dirty.bottom, getHeight()));
            }
            mParent.invalidateChild(this, dirty);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Repeats are ignored; a change is passed up so every ancestor stops intercepting the same
        // gesture.
        if (disallowIntercept == mDisallowIntercept) {
            return;
        }
        mDisallowIntercept = disallowIntercept;
        if (mParent != null) {
            mParent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    // ---------------------------------------------------------------- measuring helpers

    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < mChildren.size(); i++) {
            GLView child = mChildren.get(i);
            // GONE children are skipped and keep their last measured size.
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    protected void measureChild(GLView child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        LayoutParams lp = child.getLayoutParams();
        // The group's padding counts as used space; the child's size request is then read against
        // what is left.
        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), lp.width);
        int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom(), lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    protected void measureChildWithMargins(GLView child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = marginParams(child);
        // Margins and the space other children already took count as used space as well; a child
        // with plain params has zero margins.
        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /** The margins of a child; children with plain layout params have none. */
    protected static MarginLayoutParams marginParams(GLView child) {
        LayoutParams lp = child.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            return (MarginLayoutParams) lp;
        }
        // Plain params are wrapped in a new object with zero margins, so writes to it never reach
        // the child.
        return new MarginLayoutParams(lp);
    }

    public static int getChildMeasureSpec(int spec, int padding, int childDimension) {
        // Uses the platform's rules unchanged, including the meaning of MATCH_PARENT and
        // WRAP_CONTENT.
        return ViewGroup.getChildMeasureSpec(spec, padding, childDimension);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    /**
     * Subclasses must lay out each child here; the group itself places nothing.
     */
    @Override
    protected abstract void onLayout(boolean changed, int l, int t, int r, int b);

    // ---------------------------------------------------------------- drawing

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The canvas is in scrolled content coordinates, so the padding clip is offset by the
        // scroll position.
        int save = canvas.save();
        if (mClipToPadding) {
            canvas.clipRect(mScrollX + getPaddingLeft(), mScrollY + getPaddingTop(),
                    mScrollX + getWidth() - getPaddingRight(), mScrollY + getHeight() - getPaddingBottom());
        }
        // One drawing time is shared by all children of this pass; zero in the attach info means
        // none was set, so the current uptime is used.
        long drawingTime = mAttachInfo != null && mAttachInfo.mDrawingTime != 0
                ? mAttachInfo.mDrawingTime : android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < mChildren.size(); i++) {
            GLView child = mChildren.get(i);
            // Invisible children are still drawn while they have an animation, so an animation
            // such as a fade-out can finish.
            if (child.getVisibility() == VISIBLE || child.getAnimation() != null) {
                drawChild(canvas, child, drawingTime);
            }
        }
        canvas.restoreToCount(save);
    }

    protected boolean drawChild(Canvas canvas, GLView child, long drawingTime) {
        if (mClipChildren) {
            int save = canvas.save();
            // Each child is clipped to its own bounds in the group's coordinates.
            canvas.clipRect(child.mLeft, child.mTop, child.mRight, child.mBottom);
            // A transformed or animated child may draw outside its bounds, so its clip is undone
            // and a fresh save kept for the restore below.
            if (child.hasTransform() || child.getAnimation() != null) {
                canvas.restoreToCount(save);
                save = canvas.save();
            }
            // Returns what child.draw returns; the canvas state is restored either way.
            boolean more = child.draw(canvas, this, drawingTime);
            canvas.restoreToCount(save);
            return more;
        }
        return child.draw(canvas, this, drawingTime);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The base group never intercepts; subclasses return true to take the gesture from its
        // children.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // A target removed stays the target only when added back meanwhile (a list laid out again
        // under the finger takes its rows out and puts them back).
        if (mFirstTouchTarget != null && mFirstTouchTarget.getParent() != this) {
            mFirstTouchTarget = null;
        }
        // A new gesture cancels any leftover target and forgets the previous gesture's disallow
        // request.
        if (action == MotionEvent.ACTION_DOWN) {
            cancelTouchTarget(ev);
            mDisallowIntercept = false;
        }
        boolean intercepted;
        // Outside a DOWN with no target, the group keeps the events itself without asking
        // onInterceptTouchEvent.
        if (action == MotionEvent.ACTION_DOWN || mFirstTouchTarget != null) {
            intercepted = !mDisallowIntercept && onInterceptTouchEvent(ev);
        } else {
            intercepted = true;
        }
        if (!intercepted && action == MotionEvent.ACTION_DOWN) {
            // The hit test works in content coordinates, so scroll is added to the event position.
            final float x = ev.getX() + mScrollX;
            final float y = ev.getY() + mScrollY;
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                GLView child = mChildren.get(i);
                if (!canReceivePointerEvents(child) || !isPointInChild(child, x, y)) {
                    continue;
                }
                // Children are offered the DOWN from the top; the first that handles it becomes
                // the target, and children that refuse it get nothing more of this gesture.
                if (dispatchTransformedTouchEvent(ev, child, false)) {
                    mFirstTouchTarget = child;
                    break;
                }
            }
        }
        boolean handled;
        // With no target the group handles the event as a plain view, which includes a DOWN no
        // child took.
        if (mFirstTouchTarget == null) {
            handled = super.dispatchTouchEvent(ev);
        } else if (intercepted) {
            GLView target = mFirstTouchTarget;
            mFirstTouchTarget = null;
            dispatchTransformedTouchEvent(ev, target, true);
            handled = true;
        } else if (action == MotionEvent.ACTION_DOWN) {
            handled = true;
        } else {
            handled = dispatchTransformedTouchEvent(ev, mFirstTouchTarget, false);
        }
        // A finished gesture leaves no target and no disallow request for the next one.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mFirstTouchTarget = null;
            mDisallowIntercept = false;
        }
        return handled;
    }

    private static boolean canReceivePointerEvents(GLView child) {
        // Matches the drawing rule: visible children, and invisible ones still animating, can be
        // touched.
        return child.getVisibility() == VISIBLE || child.getAnimation() != null;
    }

    private static boolean isPointInChild(GLView child, float x, float y) {
        // The point is moved into the child's coordinates: (50,40) against a child at (30,20)
        // gives (20,20); a transformed child is then mapped through the inverse of its matrix.
        float[] point = {x - child.mLeft, y - child.mTop};
        if (child.hasTransform()) {
            Matrix inverse = new Matrix();
            child.getMatrix().invert(inverse);
            inverse.mapPoints(point);
        }
        // A slop of 0 means only points inside the child's bounds count.
        return child.pointInView(point[0], point[1], 0);
    }

    /**
     * The target is told its gesture ended and then forgotten, so the next DOWN starts clean.
     */
    private void cancelTouchTarget(MotionEvent ev) {
        if (mFirstTouchTarget != null) {
            dispatchTransformedTouchEvent(ev, mFirstTouchTarget, true);
            mFirstTouchTarget = null;
        }
    }

    /** Sends the event to child in the child's coordinates (as a cancel when cancel is true). */
    private boolean dispatchTransformedTouchEvent(MotionEvent ev, GLView child, boolean cancel) {
        // The event is copied so the caller's event stays in this group's coordinates; the copy is
        // recycled once the child is done with it.
        MotionEvent event = MotionEvent.obtain(ev);
        if (cancel) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        // Adding scroll and subtracting the child's position turns group coordinates into child
        // coordinates: with no scroll, x 50 on a child at left 30 becomes 20.
        float offsetX = mScrollX - child.mLeft;
        float offsetY = mScrollY - child.mTop;
        event.offsetLocation(offsetX, offsetY);
        // A transformed child gets the inverse of its matrix, the same mapping isPointInChild uses
        // for the hit test.
        if (child.hasTransform()) {
            Matrix inverse = new Matrix();
            child.getMatrix().invert(inverse);
            event.transform(inverse);
        }
        boolean handled = child.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }
}
