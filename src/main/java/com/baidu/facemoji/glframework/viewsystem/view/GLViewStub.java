/*
 * Acts as a zero-size, non-drawing placeholder inside a GLViewGroup. When inflate() runs, or the
 * stub is set VISIBLE or INVISIBLE, it builds its layout resource with LayoutInflater, puts the
 * result in its own slot of the parent and removes itself. The inflated view is kept only through
 * a weak reference, and later visibility calls are forwarded to it. The optional listener hears of
 * each inflation.
 */
package com.baidu.facemoji.glframework.viewsystem.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

/**
 * An empty, invisible placeholder that inflates its layout in its place when it is made visible
 * or inflate() is called, as android.view.ViewStub does.
 */
public final class GLViewStub extends GLView {

    public interface OnInflateListener {
        void onInflate(GLViewStub stub, GLView inflated);
    }

    /**
     * Attributes read from XML; reads go through index(STUB_ATTRS, ...) rather than fixed
     * positions.
     */
    private static final int[] STUB_ATTRS = sorted(android.R.attr.layout, android.R.attr.inflatedId);

    private int mLayoutResource;
    /**
     * NO_ID means the inflated root keeps whatever id its own layout gives it.
     */
    private int mInflatedId = NO_ID;
    /**
     * Null until inflate() succeeds; held weakly, so the stub does not keep the inflated view
     * alive.
     */
    private WeakReference<GLView> mInflatedViewRef;
    private OnInflateListener mInflateListener;

    public GLViewStub(Context context) {
        this(context, 0);
    }

    public GLViewStub(Context context, int layoutResource) {
        super(context);
        mLayoutResource = layoutResource;
        // Goes through the overridden setVisibility; with nothing inflated yet, GONE only reaches
        // the superclass and does not inflate.
        setVisibility(GONE);
        setWillNotDraw(true);
    }

    public GLViewStub(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLViewStub(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, STUB_ATTRS, defStyleAttr, 0);
        mInflatedId = a.getResourceId(index(STUB_ATTRS, android.R.attr.inflatedId), NO_ID);
        mLayoutResource = a.getResourceId(index(STUB_ATTRS, android.R.attr.layout), 0);
        a.recycle();
        // Calling super.setVisibility skips the override, so no inflation is tried while the stub
        // is still being constructed.
        super.setVisibility(GONE);
        setWillNotDraw(true);
    }

    public int getInflatedId() {
        return mInflatedId;
    }

    public void setInflatedId(int inflatedId) {
        mInflatedId = inflatedId;
    }

    public int getLayoutResource() {
        return mLayoutResource;
    }

    public void setLayoutResource(int layoutResource) {
        mLayoutResource = layoutResource;
    }

    public void setOnInflateListener(OnInflateListener inflateListener) {
        mInflateListener = inflateListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 0 by 0, so the stub takes no space in its parent's layout.
        setMeasuredDimension(0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    }

    /** Once inflated, visibility goes to the inflated view; else VISIBLE or INVISIBLE inflates. */
    @Override
    public void setVisibility(int visibility) {
        // After inflation the stub only forwards visibility; if the weak reference has been
        // cleared, the call throws.
        if (mInflatedViewRef != null) {
            GLView view = mInflatedViewRef.get();
            if (view != null) {
                view.setVisibility(visibility);
            } else {
                throw new IllegalStateException("setVisibility called on un-referenced view");
            }
        } else {
            super.setVisibility(visibility);
            // GONE only records the visibility; VISIBLE or INVISIBLE also triggers inflate().
            if (visibility == VISIBLE || visibility == INVISIBLE) {
                inflate();
            }
        }
    }

    /** Replaces this stub in its parent by the inflated layout, and returns that view. */
    public GLView inflate() {
        final GLViewParent viewParent = getParent();
        // Throws when the stub has no parent or its parent is not a GLViewGroup, since the new
        // view must be added to a group.
        if (!(viewParent instanceof GLViewGroup)) {
            throw new IllegalStateException("GLViewStub must have a non-null GLViewGroup viewParent");
        }
        if (mLayoutResource == 0) {
            throw new IllegalArgumentException("GLViewStub must have a valid layoutResource");
        }
        final GLViewGroup parent = (GLViewGroup) viewParent;
        // attachToRoot is false: the parent is passed only so the layout root gets layout params
        // generated by it, and the view is added below by hand.
        final GLView view = LayoutInflater.from(getContext()).inflate(mLayoutResource, parent, false);
        if (mInflatedId != NO_ID) {
            view.setId(mInflatedId);
        }
        // The index is read before the stub is removed, so the new view takes the same slot: a
        // stub at index 2 yields a child at index 2.
        final int index = parent.indexOfChild(this);
        parent.removeViewInLayout(this);
        // The stub's own layout params, when set, replace those the inflated root got from its
        // XML.
        final GLViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            parent.addView(view, index, layoutParams);
        } else {
            parent.addView(view, index);
        }
        // Recorded only after the view is in the parent, so later setVisibility calls go to it.
        mInflatedViewRef = new WeakReference<>(view);
        if (mInflateListener != null) {
            mInflateListener.onInflate(this, view);
        }
        return view;
    }
}
