/*
 * Keeps the frame, padding, scroll, transform and state flags of one node in a GL view tree, and
 * runs the measure, layout, draw and touch steps modeled on android.view.View. measure() calls
 * onMeasure only when forced or when the specs change, and layout() then calls setFrame, onLayout
 * and the layout-change listeners, with mForceLayout and mLayoutRequired linking the two passes.
 * State setters rebuild the drawable state and invalidate, and invalidate() sends a dirty rect,
 * shifted by scroll, to mParent.invalidateChild. Attaching stores the tree-wide AttachInfo, which
 * supplies the handler for posts, the shared tree observer and the Android host view used for
 * window positions, sound, haptics and accessibility. Touch goes to the OnTouchListener first and
 * then to onTouchEvent, which tracks the press, a posted long-press check and the click on
 * ACTION_UP.
 */
package com.baidu.facemoji.glframework.viewsystem.view;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of the GL view system: a rectangle in a tree of GL views, with the measure, layout,
 * draw and touch rules of android.view.View. The tree is drawn by the GL renderer; where there is
 * no GL context it is drawn onto a plain android Canvas by the view that hosts the root.
 */
public class GLView implements Drawable.Callback {

    /**
     * Each constant reuses the android.view.View value, so visibility, focus, measure-state and
     * layer values pass unchanged between GL views and platform APIs such as
     * View.resolveSizeAndState.
     */
    public static final int NO_ID = -1;
    public static final int VISIBLE = View.VISIBLE;
    public static final int INVISIBLE = View.INVISIBLE;
    public static final int GONE = View.GONE;
    public static final int FOCUS_DOWN = View.FOCUS_DOWN;
    public static final int MEASURED_STATE_MASK = View.MEASURED_STATE_MASK;
    public static final int MEASURED_SIZE_MASK = View.MEASURED_SIZE_MASK;
    public static final int MEASURED_STATE_TOO_SMALL = View.MEASURED_STATE_TOO_SMALL;
    public static final int LAYER_TYPE_NONE = View.LAYER_TYPE_NONE;
    public static final int LAYER_TYPE_SOFTWARE = View.LAYER_TYPE_SOFTWARE;
    public static final int LAYER_TYPE_HARDWARE = View.LAYER_TYPE_HARDWARE;

    /**
     * Prebuilt state sets made from the android state attributes; EMPTY_STATE_SET has length zero,
     * for a drawable with no active state.
     */
    public static final int[] EMPTY_STATE_SET = new int[0];
    public static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};

    /** The android attributes every GL view reads from its layout XML, sorted as TypedArray needs. */
    private static final int[] VIEW_ATTRS = sorted(android.R.attr.id, android.R.attr.background,
            android.R.attr.padding, android.R.attr.paddingLeft, android.R.attr.paddingTop,
            android.R.attr.paddingRight, android.R.attr.paddingBottom, android.R.attr.paddingStart,
            android.R.attr.paddingEnd, android.R.attr.visibility, android.R.attr.clickable,
            android.R.attr.longClickable, android.R.attr.enabled, android.R.attr.alpha,
            android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.tag,
            android.R.attr.focusable, android.R.attr.paddingHorizontal, android.R.attr.paddingVertical);

    /** Measure specs, as android.view.View.MeasureSpec packs them. */
    public static class MeasureSpec {
        public static final int UNSPECIFIED = View.MeasureSpec.UNSPECIFIED;
        public static final int EXACTLY = View.MeasureSpec.EXACTLY;
        public static final int AT_MOST = View.MeasureSpec.AT_MOST;

        /**
         * Delegates to View.MeasureSpec, so a spec holds the mode in its two top bits and the size
         * in the lower 30 bits, and specs made here can go to platform code and come back.
         */
        public static int makeMeasureSpec(int size, int mode) {
            return View.MeasureSpec.makeMeasureSpec(size, mode);
        }

        public static int getMode(int measureSpec) {
            return View.MeasureSpec.getMode(measureSpec);
        }

        public static int getSize(int measureSpec) {
            return View.MeasureSpec.getSize(measureSpec);
        }

        public static String toString(int measureSpec) {
            return View.MeasureSpec.toString(measureSpec);
        }
    }

    public interface OnClickListener {
        void onClick(GLView v);
    }

    public interface OnLongClickListener {
        /**
         * The returned value matters: the long-press runnable sets mHasPerformedLongPress only
         * when this returns true, and only then does the following ACTION_UP skip the click.
         */
        boolean onLongClick(GLView v);
    }

    public interface OnTouchListener {
        /**
         * Returning true consumes the event, and onTouchEvent is not called for it;
         * dispatchTouchEvent asks this listener only while the view is enabled.
         */
        boolean onTouch(GLView v, MotionEvent event);
    }

    public interface OnFocusChangeListener {
        void onFocusChange(GLView v, boolean hasFocus);
    }

    public interface OnAttachStateChangeListener {
        /**
         * Called from dispatchAttachedToWindow after onAttachedToWindow and before the drawable
         * state is refreshed; the detach call comes while mAttachInfo is still set.
         */
        void onViewAttachedToWindow(GLView v);

        void onViewDetachedFromWindow(GLView v);
    }

    public interface OnLayoutChangeListener {
        /**
         * Called from layout() only on a pass that ran onLayout, with the new frame first and the
         * frame the view had before the pass second.
         */
        void onLayoutChange(GLView v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom);
    }

    /** Receives a bitmap of the view drawn by buildDrawingBitmap. */
    public interface OnBuildBitmapCacheListener {
        /**
         * A null result makes buildDrawingBitmap use ARGB_8888.
         */
        Bitmap.Config getPreferredConfig();

        void onBuildBitmapStart();

        /**
         * Gets null instead of a bitmap when the view has zero width or height; onBuildBitmapStart
         * always comes before it and onBuildBitmapEnd after it.
         */
        void onBuildBitmap(Bitmap bitmap);

        void onBuildBitmapEnd();
    }

    /** What a tree shares once attached: the root, its window token, handler and observer. */
    public static class AttachInfo {
        /**
         * Not final and not set by the constructor; getWindowToken returns whatever the owner of
         * this AttachInfo stored here, and null before that.
         */
        public IBinder mWindowToken;
        public final GLViewParent mRoot;
        public final Handler mHandler;
        /**
         * One observer for the whole attached tree; observers handed out by views while they were
         * detached are merged into this one on attach.
         */
        public final GLViewTreeObserver mTreeObserver = new GLViewTreeObserver();
        public final View mHostView;
        /**
         * Zero means no frame time has been stored; getDrawingTime then falls back to the current
         * uptime.
         */
        public long mDrawingTime;

        public AttachInfo(GLViewParent root, View hostView) {
            mRoot = root;
            mHostView = hostView;
            // Bound to the main looper whatever thread builds the AttachInfo, so posted actions
            // and scheduled drawable frames run on the main thread.
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Used by getHandler while the view is detached, so post, postDelayed and removeCallbacks work
     * before attachment.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected Context mContext;
    /**
     * Set through assignParent; it can be a GLView or another GLViewParent, and the upward walks
     * in this class stop at the first parent that is not a GLView.
     */
    protected GLViewParent mParent;
    protected AttachInfo mAttachInfo;
    /**
     * Null until set; setLayoutParams rejects null.
     */
    protected GLViewGroup.LayoutParams mLayoutParams;

    private int mId = NO_ID;
    private Object mTag;
    /**
     * Created on the first setTag(key, tag) with room for two entries; getTag(key) returns null
     * until then.
     */
    private SparseArray<Object> mKeyedTags;

    /**
     * Frame edges in the parent's coordinates; width and height are always computed from them,
     * never stored.
     */
    protected int mLeft;
    protected int mTop;
    protected int mRight;
    protected int mBottom;
    protected int mPaddingLeft;
    protected int mPaddingTop;
    protected int mPaddingRight;
    protected int mPaddingBottom;
    /**
     * Scroll moves the content, not the view: invalidate subtracts it from dirty rects, draw
     * translates the canvas by its negative, and getLocationInWindow subtracts only the ancestors'
     * scroll.
     */
    protected int mScrollX;
    protected int mScrollY;
    private int mMinWidth;
    private int mMinHeight;

    private int mMeasuredWidth;
    private int mMeasuredHeight;
    /**
     * MIN_VALUE as the first stored spec makes the first measure() see a changed spec;
     * mForceLayout starting true would force that pass as well.
     */
    private int mOldWidthMeasureSpec = Integer.MIN_VALUE;
    private int mOldHeightMeasureSpec = Integer.MIN_VALUE;
    /**
     * Starts true, so the first measure and layout both run their hooks; requestLayout and
     * forceLayout set it, and every layout() call clears it at the end.
     */
    private boolean mForceLayout = true;
    /**
     * Set when measure() ran onMeasure, so the next layout() runs onLayout even when the frame has
     * not moved.
     */
    private boolean mLayoutRequired;
    /**
     * Cleared before onMeasure and set by setMeasuredDimension; measure() throws when it is still
     * false afterwards.
     */
    private boolean mMeasuredDimensionSet;

    private int mVisibility = VISIBLE;
    private boolean mEnabled = true;
    private boolean mSelected;
    private boolean mPressed;
    private boolean mActivated;
    private boolean mClickable;
    private boolean mLongClickable;
    private boolean mFocusable;
    private boolean mFocusableInTouchMode;
    private boolean mFocused;
    private boolean mWillNotDraw;
    /**
     * Set by the long-press runnable when the long-click listener consumed the press; ACTION_DOWN
     * clears it and ACTION_UP skips the click while it is true.
     */
    private boolean mHasPerformedLongPress;
    private boolean mVerticalScrollBarEnabled = true;
    private boolean mHorizontalScrollBarEnabled = true;
    private Bitmap mDrawingCache;
    /**
     * Cached drawable state; null means stale, and getDrawableState rebuilds it on the next call.
     */
    private int[] mDrawableState;

    private float mAlpha = 1f;
    private float mTranslationX;
    private float mTranslationY;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mRotation;
    private float mRotationX;
    private float mRotationY;
    /**
     * NaN means no pivot has been set, and the getters then use the center of the current size, so
     * the pivot follows size changes.
     */
    private float mPivotX = Float.NaN;
    private float mPivotY = Float.NaN;
    /**
     * Reused by getMatrix, which overwrites it on each call; a caller that keeps the result must
     * copy it.
     */
    private final Matrix mMatrix = new Matrix();

    private Drawable mBackground;
    private Animation mCurrentAnimation;
    /**
     * Filled again for each drawn frame of the current animation, so no Transformation is
     * allocated per frame.
     */
    private final Transformation mAnimationTransform = new Transformation();
    private GLViewPropertyAnimator mAnimator;
    /**
     * Handed out by getViewTreeObserver while detached, and merged into the shared observer then
     * dropped on attach.
     */
    private GLViewTreeObserver mFloatingTreeObserver;
    private CharSequence mContentDescription;

    private OnClickListener mOnClickListener;
    private OnLongClickListener mOnLongClickListener;
    private OnTouchListener mOnTouchListener;
    private OnFocusChangeListener mOnFocusChangeListener;
    /**
     * Copy-on-write, so a listener can remove itself from inside its own callback without breaking
     * the loop that notifies it.
     */
    private CopyOnWriteArrayList<OnAttachStateChangeListener> mOnAttachStateChangeListeners;
    private ArrayList<OnLayoutChangeListener> mOnLayoutChangeListeners;
    /**
     * Made once by checkForLongClick and reused, so removeCallbacks can always find the instance
     * that was posted.
     */
    private Runnable mPendingCheckForLongPress;
    private final int mTouchSlop;

    public GLView(Context context) {
        mContext = context;
        // Without a context a fixed slop of 8 pixels is used, since ViewConfiguration needs a
        // context to scale it to the display.
        mTouchSlop = context == null ? 8 : ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public GLView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context);
        // A view made in code has no attributes, and then every field keeps its default.
        if (attrs != null) {
            readViewAttributes(context, attrs, defStyleAttr);
        }
    }

    private void readViewAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The TypedArray is read by position; index() finds each attribute's position in the
        // sorted VIEW_ATTRS array, and the finally block recycles the array even when a read
        // throws.
        TypedArray a = context.obtainStyledAttributes(attrs, VIEW_ATTRS, defStyleAttr, 0);
        try {
            mId = a.getResourceId(index(VIEW_ATTRS, android.R.attr.id), NO_ID);
            // The background goes first because setBackgroundDrawable may replace the padding with
            // the drawable's own padding; the XML padding below then wins, and absent padding
            // keeps the drawable's values.
            Drawable background = a.getDrawable(index(VIEW_ATTRS, android.R.attr.background));
            if (background != null) {
                setBackgroundDrawable(background);
            }
            // -1 marks a padding as unset. The fallbacks chain general to specific: padding feeds
            // paddingHorizontal and paddingVertical, these feed the four sides, and paddingStart
            // and paddingEnd override left and right. Example: padding 10px with paddingLeft 2px
            // gives left 2 and top, right and bottom 10.
            int padding = a.getDimensionPixelSize(index(VIEW_ATTRS, android.R.attr.padding), -1);
            int horizontal = a.getDimensionPixelSize(index(VIEW_ATTRS, android.R.attr.paddingHorizontal), padding);
            int vertical = a.getDimensionPixelSize(index(VIEW_ATTRS, android.R.attr.paddingVertical), padding);
            int left = a.getDimensionPixelSize(index(VIEW_ATTRS, android.R.attr.paddingStart),
                    a.getDimensionPixelSize(index(VIEW_ATTRS, android.R.attr.paddingLeft), horizontal));
            int right = a.getDimensionPixelSize(index(VIEW_ATTRS, android.R.attr.paddingEnd),
                    a.getDimensionPixelSize(index(VIEW_ATTRS, android.R.attr.paddingRight), horizontal));
            int top = a.getDimensionPixelSize(index(VIEW_ATTRS, android.R.attr.paddingTop), vertical);
            int bottom = a.getDimensionPixelSize(index(VIEW_ATTRS, android.R.attr.paddingBottom), vertical);
            // A side still negative here was set nowhere, so it keeps its current value, which may
            // come from the background.
            setPadding(left >= 0 ? left : mPaddingLeft, top >= 0 ? top : mPaddingTop,
                    right >= 0 ? right : mPaddingRight, bottom >= 0 ? bottom : mPaddingBottom);
            // The XML visibility enum holds 0, 1 and 2 for visible, invisible and gone; it is
            // written to the field directly, so no layout request or visibility callback happens
            // during construction.
            int visibility = a.getInt(index(VIEW_ATTRS, android.R.attr.visibility), 0);
            mVisibility = visibility == 1 ? INVISIBLE : visibility == 2 ? GONE : VISIBLE;
            mClickable = a.getBoolean(index(VIEW_ATTRS, android.R.attr.clickable), mClickable);
            mLongClickable = a.getBoolean(index(VIEW_ATTRS, android.R.attr.longClickable), mLongClickable);
            mFocusable = a.getBoolean(index(VIEW_ATTRS, android.R.attr.focusable), mFocusable);
            // These fields are also written directly, so the drawable state is not refreshed here;
            // getDrawableState builds it from them on first use.
            mEnabled = a.getBoolean(index(VIEW_ATTRS, android.R.attr.enabled), true);
            mAlpha = a.getFloat(index(VIEW_ATTRS, android.R.attr.alpha), 1f);
            mMinWidth = a.getDimensionPixelSize(index(VIEW_ATTRS, android.R.attr.minWidth), 0);
            mMinHeight = a.getDimensionPixelSize(index(VIEW_ATTRS, android.R.attr.minHeight), 0);
            // An XML tag is kept as the CharSequence the TypedArray returns.
            CharSequence tag = a.getText(index(VIEW_ATTRS, android.R.attr.tag));
            if (tag != null) {
                mTag = tag;
            }
        } finally {
            a.recycle();
        }
    }

    /** Sorts attribute ids, as obtainStyledAttributes wants them. */
    protected static int[] sorted(int... attrs) {
        // The clone leaves the caller's array untouched, and the sort is what lets index() use a
        // binary search.
        int[] copy = attrs.clone();
        Arrays.sort(copy);
        return copy;
    }

    /** The index of an attribute in an array made by sorted(). */
    protected static int index(int[] sortedAttrs, int attr) {
        // Arrays.binarySearch returns a negative value for an attribute missing from the array.
        return Arrays.binarySearch(sortedAttrs, attr);
    }

    public static GLView inflate(Context context, int resource, GLViewGroup root) {
        return LayoutInflater.from(context).inflate(resource, root);
    }

    // ---------------------------------------------------------------- identity, tags

    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag(int key) {
        return mKeyedTags == null ? null : mKeyedTags.get(key);
    }

    public void setTag(int key, Object tag) {
        if (mKeyedTags == null) {
            mKeyedTags = new SparseArray<>(2);
        }
        mKeyedTags.put(key, tag);
    }

    public CharSequence getContentDescription() {
        return mContentDescription;
    }

    public void setContentDescription(CharSequence contentDescription) {
        mContentDescription = contentDescription;
    }

    @SuppressWarnings("unchecked")
    public final <T extends GLView> T findViewById(int id) {
        // NO_ID can never match, so it returns null without a search; the cast is unchecked, so a
        // wrong target type throws at the caller's assignment.
        if (id == NO_ID) {
            return null;
        }
        return (T) findViewTraversal(id);
    }

    protected GLView findViewTraversal(int id) {
        // Matches only this view; a class that holds children can override this to search them
        // too.
        return id == mId ? this : null;
    }

    @SuppressWarnings("unchecked")
    public final <T extends GLView> T findViewWithTag(Object tag) {
        if (tag == null) {
            return null;
        }
        return (T) findViewWithTagTraversal(tag);
    }

    protected GLView findViewWithTagTraversal(Object tag) {
        // Safe to call equals here because findViewWithTag has already returned null for a null
        // tag.
        return tag.equals(mTag) ? this : null;
    }

    // ---------------------------------------------------------------- tree

    public final GLViewParent getParent() {
        return mParent;
    }

    void assignParent(GLViewParent parent) {
        mParent = parent;
    }

    public GLView getRootView() {
        // Climbs while the parent is a GLView and returns the topmost GLView, which is this view
        // when its parent is null or not a GLView.
        GLView view = this;
        while (view.mParent instanceof GLView) {
            view = (GLView) view.mParent;
        }
        return view;
    }

    public boolean isAttachedToWindow() {
        // True from the start of dispatchAttachedToWindow until the last step of
        // dispatchDetachedFromWindow.
        return mAttachInfo != null;
    }

    public IBinder getWindowToken() {
        return mAttachInfo == null ? null : mAttachInfo.mWindowToken;
    }

    /** The Android view the tree is hosted in, or null while detached. */
    public View getHostView() {
        return mAttachInfo == null ? null : mAttachInfo.mHostView;
    }

    public AttachInfo getAttachInfo() {
        return mAttachInfo;
    }

    public Handler getHandler() {
        // Both handlers run on the main looper, so posted work runs there whether or not the view
        // is attached.
        return mAttachInfo == null ? MAIN_HANDLER : mAttachInfo.mHandler;
    }

    void dispatchAttachedToWindow(AttachInfo info) {
        // Stored first so that onAttachedToWindow and the listeners already see the view as
        // attached.
        mAttachInfo = info;
        if (mFloatingTreeObserver != null) {
            // Listeners added to the observer while detached move to the shared observer, and the
            // floating one is dropped so later calls get the shared one.
            info.mTreeObserver.merge(mFloatingTreeObserver);
            mFloatingTreeObserver = null;
        }
        onAttachedToWindow();
        if (mOnAttachStateChangeListeners != null) {
            for (OnAttachStateChangeListener listener : mOnAttachStateChangeListeners) {
                listener.onViewAttachedToWindow(this);
            }
        }
        // Last, because onCreateDrawableState adds state_window_focused only while mAttachInfo is
        // set.
        refreshDrawableState();
    }

    void dispatchDetachedFromWindow() {
        // Done while mAttachInfo is still set, so the removal goes to the same handler the long
        // press was posted on instead of the main handler used when detached.
        removeLongPressCallback();
        onDetachedFromWindow();
        if (mOnAttachStateChangeListeners != null) {
            for (OnAttachStateChangeListener listener : mOnAttachStateChangeListeners) {
                listener.onViewDetachedFromWindow(this);
            }
        }
        // Cleared last, so onDetachedFromWindow and the listeners can still reach the window
        // token, handler and host view.
        mAttachInfo = null;
    }

    protected void onAttachedToWindow() {
    }

    protected void onDetachedFromWindow() {
    }

    /** The host window gained or lost focus (GLViewRoot.dispatchWindowFocusChanged passes it down the tree). */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    void dispatchWindowFocusChanged(boolean hasWindowFocus) {
        // Only forwards to the hook in this class; a class with children can override it to pass
        // the change down.
        onWindowFocusChanged(hasWindowFocus);
    }

    protected void onFinishInflate() {
    }

    public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        if (mOnAttachStateChangeListeners == null) {
            mOnAttachStateChangeListeners = new CopyOnWriteArrayList<>();
        }
        mOnAttachStateChangeListeners.add(listener);
    }

    public void removeOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        if (mOnAttachStateChangeListeners != null) {
            mOnAttachStateChangeListeners.remove(listener);
        }
    }

    public GLViewTreeObserver getViewTreeObserver() {
        // While attached every view of the tree returns the same observer; while detached one
        // floating observer is made on the first call and reused until attach merges it.
        if (mAttachInfo != null) {
            return mAttachInfo.mTreeObserver;
        }
        if (mFloatingTreeObserver == null) {
            mFloatingTreeObserver = new GLViewTreeObserver();
        }
        return mFloatingTreeObserver;
    }

    // ---------------------------------------------------------------- posting

    public boolean post(Runnable action) {
        return getHandler().post(action);
    }

    public boolean postDelayed(Runnable action, long delayMillis) {
        return getHandler().postDelayed(action, delayMillis);
    }

    public boolean removeCallbacks(Runnable action) {
        // A null action is ignored, and the result is true in every case.
        if (action != null) {
            getHandler().removeCallbacks(action);
        }
        return true;
    }

    public void postInvalidate() {
        // The method reference makes a new Runnable on each call, so a posted invalidate cannot be
        // cancelled with removeCallbacks.
        post(this::invalidate);
    }

    public void postInvalidateDelayed(long delayMillis) {
        postDelayed(this::invalidate, delayMillis);
    }

    // ---------------------------------------------------------------- layout params, geometry

    public GLViewGroup.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    public void setLayoutParams(GLViewGroup.LayoutParams params) {
        if (params == null) {
            throw new NullPointerException("Layout parameters cannot be null");
        }
        mLayoutParams = params;
        // Layout params feed the parent's measuring, so a change needs a new layout pass.
        requestLayout();
    }

    public final int getLeft() {
        return mLeft;
    }

    public final int getTop() {
        return mTop;
    }

    public final int getRight() {
        return mRight;
    }

    public final int getBottom() {
        return mBottom;
    }

    public final int getWidth() {
        return mRight - mLeft;
    }

    public final int getHeight() {
        return mBottom - mTop;
    }

    public void setLeft(int left) {
        // The single-edge setters go through setFrame, so they invalidate and fire onSizeChanged
        // exactly as layout does.
        setFrame(left, mTop, mRight, mBottom);
    }

    public void setTop(int top) {
        setFrame(mLeft, top, mRight, mBottom);
    }

    public void setRight(int right) {
        setFrame(mLeft, mTop, right, mBottom);
    }

    public void setBottom(int bottom) {
        setFrame(mLeft, mTop, mRight, bottom);
    }

    public float getX() {
        // The visual position: the frame edge plus the translation.
        return mLeft + mTranslationX;
    }

    public float getY() {
        return mTop + mTranslationY;
    }

    public void setX(float x) {
        // Only the translation changes, never the frame. Example: left 20 and setX(50) give
        // translationX 30.
        setTranslationX(x - mLeft);
    }

    public void setY(float y) {
        setTranslationY(y - mTop);
    }

    public void offsetLeftAndRight(int offset) {
        // Both edges move by the same amount, so the size stays and onSizeChanged is not called;
        // the parent is invalidated to repaint the moved area.
        if (offset != 0) {
            mLeft += offset;
            mRight += offset;
            invalidateParent();
        }
    }

    public void offsetTopAndBottom(int offset) {
        if (offset != 0) {
            mTop += offset;
            mBottom += offset;
            invalidateParent();
        }
    }

    public void getDrawingRect(Rect outRect) {
        // The visible part of the content in the view's own scrolled coordinates: it starts at the
        // scroll offset and has the view's size.
        outRect.set(mScrollX, mScrollY, mScrollX + getWidth(), mScrollY + getHeight());
    }

    public void getHitRect(Rect outRect) {
        // Without a transform this is the frame. With one, the local bounds go through getMatrix
        // and are shifted by left and top, rounded outward. Example: width 100, scaleX 2 and
        // default pivot 50 map x 0..100 to -50..150, so the rect spans left-50 to left+150.
        outRect.set(mLeft, mTop, mRight, mBottom);
        if (hasTransform()) {
            android.graphics.RectF r = new android.graphics.RectF(0, 0, getWidth(), getHeight());
            getMatrix().mapRect(r);
            outRect.set((int) Math.floor(r.left) + mLeft, (int) Math.floor(r.top) + mTop,
                    (int) Math.ceil(r.right) + mLeft, (int) Math.ceil(r.bottom) + mTop);
        }
    }

    public boolean getLocalVisibleRect(Rect r) {
        // Turns the window rect into the view's own coordinates by subtracting the view's window
        // position; it stays false when nothing is visible.
        return getGlobalVisibleRect(r) && offsetToLocal(r);
    }

    private boolean offsetToLocal(Rect r) {
        int[] location = new int[2];
        getLocationInWindow(location);
        r.offset(-location[0], -location[1]);
        return true;
    }

    /** The part of this view that its ancestors leave visible, in window coordinates. */
    public boolean getGlobalVisibleRect(Rect r) {
        // Starts from the view's own window rect and clips it to each GLView ancestor's window
        // rect, stopping at the first empty intersection; the ancestors' scroll only shifts
        // positions, it is not a clip of its own.
        int[] location = new int[2];
        getLocationInWindow(location);
        r.set(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        GLViewParent parent = mParent;
        while (parent instanceof GLView) {
            GLView p = (GLView) parent;
            int[] pl = new int[2];
            p.getLocationInWindow(pl);
            if (!r.intersect(pl[0], pl[1], pl[0] + p.getWidth(), pl[1] + p.getHeight())) {
                return false;
            }
            parent = p.mParent;
        }
        return !r.isEmpty() && isShown();
    }

    /** The position of this view in the window the tree is hosted in. */
    public void getLocationInWindow(int[] location) {
        // Sums the view's left plus translation, then for each GLView ancestor its left plus
        // translation minus its scroll, then the host view's window position. The view's own
        // scroll is left out because it moves the content, not the view.
        float x = mLeft + mTranslationX;
        float y = mTop + mTranslationY;
        GLViewParent parent = mParent;
        while (parent instanceof GLView) {
            GLView view = (GLView) parent;
            x += view.mLeft + view.mTranslationX - view.mScrollX;
            y += view.mTop + view.mTranslationY - view.mScrollY;
            parent = view.mParent;
        }
        if (mAttachInfo != null && mAttachInfo.mHostView != null) {
            int[] host = new int[2];
            mAttachInfo.mHostView.getLocationInWindow(host);
            x += host[0];
            y += host[1];
        }
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel. Example:
        // 112.4 gives 112 and 112.6 gives 113.
        location[0] = (int) (x + 0.5f);
        location[1] = (int) (y + 0.5f);
    }

    public void getLocationOnScreen(int[] location) {
        getLocationInWindow(location);
        // The host's screen position minus its window position is the window's offset on screen,
        // which is added to the window position.
        if (mAttachInfo != null && mAttachInfo.mHostView != null) {
            int[] window = new int[2];
            int[] screen = new int[2];
            mAttachInfo.mHostView.getLocationInWindow(window);
            mAttachInfo.mHostView.getLocationOnScreen(screen);
            location[0] += screen[0] - window[0];
            location[1] += screen[1] - window[1];
        }
    }

    // ---------------------------------------------------------------- padding, scrolling

    public void setPadding(int left, int top, int right, int bottom) {
        // Equal values cause no layout pass; any change requests one so the parent measures again.
        if (mPaddingLeft != left || mPaddingTop != top || mPaddingRight != right || mPaddingBottom != bottom) {
            mPaddingLeft = left;
            mPaddingTop = top;
            mPaddingRight = right;
            mPaddingBottom = bottom;
            requestLayout();
        }
    }

    public void setPaddingRelative(int start, int top, int end, int bottom) {
        // Start and end are taken as left and right; neither this method nor getPaddingStart and
        // getPaddingEnd look at layout direction.
        setPadding(start, top, end, bottom);
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public int getPaddingStart() {
        return mPaddingLeft;
    }

    public int getPaddingEnd() {
        return mPaddingRight;
    }

    public final int getScrollX() {
        return mScrollX;
    }

    public final int getScrollY() {
        return mScrollY;
    }

    public void setScrollX(int value) {
        scrollTo(value, mScrollY);
    }

    public void setScrollY(int value) {
        scrollTo(mScrollX, value);
    }

    public void scrollTo(int x, int y) {
        // Setting the same offset does nothing; otherwise onScrollChanged gets the new and old
        // offsets before the view is invalidated.
        if (mScrollX != x || mScrollY != y) {
            int oldX = mScrollX;
            int oldY = mScrollY;
            mScrollX = x;
            mScrollY = y;
            onScrollChanged(mScrollX, mScrollY, oldX, oldY);
            invalidate();
        }
    }

    public void scrollBy(int x, int y) {
        scrollTo(mScrollX + x, mScrollY + y);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    public void computeScroll() {
    }

    public boolean canScrollHorizontally(int direction) {
        final int offset = computeHorizontalScrollOffset();
        // The scrollable range is the content range minus the visible extent; in this base class
        // both equal the size, so the range is 0 and nothing scrolls until a subclass overrides
        // them.
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) {
            return false;
        }
        // Example: range 500 with offset 499 gives false for a positive direction, and offset 0
        // gives false for a negative one.
        return direction < 0 ? offset > 0 : offset < range - 1;
    }

    public boolean canScrollVertically(int direction) {
        final int offset = computeVerticalScrollOffset();
        final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range == 0) {
            return false;
        }
        return direction < 0 ? offset > 0 : offset < range - 1;
    }

    protected int computeHorizontalScrollRange() {
        return getWidth();
    }

    protected int computeHorizontalScrollOffset() {
        return mScrollX;
    }

    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    protected int computeVerticalScrollRange() {
        return getHeight();
    }

    protected int computeVerticalScrollOffset() {
        return mScrollY;
    }

    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    public void setVerticalScrollBarEnabled(boolean enabled) {
        mVerticalScrollBarEnabled = enabled;
    }

    public boolean isVerticalScrollBarEnabled() {
        return mVerticalScrollBarEnabled;
    }

    public void setHorizontalScrollBarEnabled(boolean enabled) {
        mHorizontalScrollBarEnabled = enabled;
    }

    public boolean isHorizontalScrollBarEnabled() {
        return mHorizontalScrollBarEnabled;
    }

    protected boolean awakenScrollBars() {
        return awakenScrollBars(0, true);
    }

    /** Shows the scroll bars for a while; true when there are bars to show. */
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        // Nothing is drawn here: it only reports whether any bar is enabled and, when asked, posts
        // an invalidate after startDelay milliseconds.
        if (!mVerticalScrollBarEnabled && !mHorizontalScrollBarEnabled) {
            return false;
        }
        if (invalidate) {
            postInvalidateDelayed(startDelay);
        }
        return true;
    }

    // ---------------------------------------------------------------- measure and layout

    public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling measure twice with the same specs and no layout request keeps the earlier
        // measured size without calling onMeasure.
        boolean specChanged = widthMeasureSpec != mOldWidthMeasureSpec || heightMeasureSpec != mOldHeightMeasureSpec;
        if (mForceLayout || specChanged) {
            mMeasuredDimensionSet = false;
            onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (!mMeasuredDimensionSet) {
                // Every onMeasure override must end by calling setMeasuredDimension; otherwise the
                // pass fails here.
                throw new IllegalStateException(getClass().getName() + "#onMeasure() did not set the"
                        + " measured dimension by calling setMeasuredDimension()");
            }
            // Tells the next layout() to run onLayout even if the frame it gets is unchanged.
            mLayoutRequired = true;
        }
        // Stored on every call, including calls that skipped onMeasure.
        mOldWidthMeasureSpec = widthMeasureSpec;
        mOldHeightMeasureSpec = heightMeasureSpec;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is the suggested minimum when the spec is UNSPECIFIED and the spec size
        // otherwise; see getDefaultSize.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    protected final void setMeasuredDimension(int measuredWidth, int measuredHeight) {
        // The values are stored raw, so they may carry state bits such as MEASURED_STATE_TOO_SMALL
        // above the size bits.
        mMeasuredWidth = measuredWidth;
        mMeasuredHeight = measuredHeight;
        mMeasuredDimensionSet = true;
    }

    public final int getMeasuredWidth() {
        // The mask strips the state bits and leaves the size in pixels.
        return mMeasuredWidth & MEASURED_SIZE_MASK;
    }

    public final int getMeasuredHeight() {
        return mMeasuredHeight & MEASURED_SIZE_MASK;
    }

    public final int getMeasuredWidthAndState() {
        return mMeasuredWidth;
    }

    public final int getMeasuredHeightAndState() {
        return mMeasuredHeight;
    }

    public final int getMeasuredState() {
        // Keeps the width's state bits in the top byte and moves the height's state bits down by
        // MEASURED_HEIGHT_STATE_SHIFT, the layout View.getMeasuredState uses, so the result can be
        // passed to resolveSizeAndState as a child's state.
        return (mMeasuredWidth & MEASURED_STATE_MASK)
                | ((mMeasuredHeight >> View.MEASURED_HEIGHT_STATE_SHIFT) & (MEASURED_STATE_MASK >> View.MEASURED_HEIGHT_STATE_SHIFT));
    }

    /** How far below the view's top its text's baseline lies, or -1 for a view that shows none. */
    public int getBaseline() {
        return -1;
    }

    public static int getDefaultSize(int size, int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // AT_MOST and EXACTLY both give the spec size, so a view with this default fills an
        // AT_MOST bound. Example: size 40 with AT_MOST 300 gives 300, and with UNSPECIFIED gives
        // 40.
        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                return specSize;
            default:
                return size;
        }
    }

    public static int resolveSize(int size, int measureSpec) {
        // Same as resolveSizeAndState with no child state, minus any state bits.
        return resolveSizeAndState(size, measureSpec, 0) & MEASURED_SIZE_MASK;
    }

    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        return View.resolveSizeAndState(size, measureSpec, childMeasuredState);
    }

    public static int combineMeasuredStates(int curState, int newState) {
        // States are bit flags, so combining them is a bitwise OR.
        return curState | newState;
    }

    protected int getSuggestedMinimumWidth() {
        // The larger of the view's minimum and its background's minimum; without a background only
        // the view's own minimum counts.
        return mBackground == null ? mMinWidth : Math.max(mMinWidth, mBackground.getMinimumWidth());
    }

    protected int getSuggestedMinimumHeight() {
        return mBackground == null ? mMinHeight : Math.max(mMinHeight, mBackground.getMinimumHeight());
    }

    public int getMinimumWidth() {
        return mMinWidth;
    }

    public int getMinimumHeight() {
        return mMinHeight;
    }

    public void setMinimumWidth(int minWidth) {
        // Requests layout on every call, even when the value is the same.
        mMinWidth = minWidth;
        requestLayout();
    }

    public void setMinimumHeight(int minHeight) {
        mMinHeight = minHeight;
        requestLayout();
    }

    public void layout(int l, int t, int r, int b) {
        // The old frame is kept for the layout-change listeners, since setFrame overwrites it.
        int oldL = mLeft;
        int oldT = mTop;
        int oldR = mRight;
        int oldB = mBottom;
        boolean changed = setFrame(l, t, r, b);
        // onLayout runs when the frame moved, when measure ran since the last layout, or when
        // layout was forced.
        if (changed || mLayoutRequired || mForceLayout) {
            onLayout(changed, l, t, r, b);
            mLayoutRequired = false;
            if (mOnLayoutChangeListeners != null) {
                // The listeners are called on a copy, so one may add or remove listeners during
                // its own callback.
                for (OnLayoutChangeListener listener : new ArrayList<>(mOnLayoutChangeListeners)) {
                    listener.onLayoutChange(this, l, t, r, b, oldL, oldT, oldR, oldB);
                }
            }
        }
        // Cleared even when onLayout was skipped, so a new requestLayout is needed before the
        // hooks run again.
        mForceLayout = false;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Returns false for an unchanged frame, which leaves the decision in layout() to the two
        // flags.
        if (mLeft == left && mRight == right && mTop == top && mBottom == bottom) {
            return false;
        }
        int oldWidth = mRight - mLeft;
        int oldHeight = mBottom - mTop;
        // The parent is invalidated before the edges change, so the area the view leaves gets
        // repainted; invalidate() at the end covers the new area.
        invalidateParent();
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        int newWidth = right - left;
        int newHeight = bottom - top;
        // A pure move skips this block. Example: 0,0,100,50 to 10,0,110,50 keeps the size, so
        // neither the background bounds nor onSizeChanged change, yet the result is true.
        if (newWidth != oldWidth || newHeight != oldHeight) {
            if (mBackground != null) {
                mBackground.setBounds(0, 0, newWidth, newHeight);
            }
            onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        }
        invalidate();
        return true;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    public void addOnLayoutChangeListener(OnLayoutChangeListener listener) {
        if (mOnLayoutChangeListeners == null) {
            mOnLayoutChangeListeners = new ArrayList<>();
        }
        // contains() uses equals, so the same listener is added only once.
        if (!mOnLayoutChangeListeners.contains(listener)) {
            mOnLayoutChangeListeners.add(listener);
        }
    }

    public void removeOnLayoutChangeListener(OnLayoutChangeListener listener) {
        if (mOnLayoutChangeListeners != null) {
            mOnLayoutChangeListeners.remove(listener);
        }
    }

    public void requestLayout() {
        mForceLayout = true;
        // Stops climbing at a parent that already has a pending request, so repeated calls do not
        // walk the whole tree each time.
        if (mParent != null && !mParent.isLayoutRequested()) {
            mParent.requestLayout();
        }
    }

    public void forceLayout() {
        // Unlike requestLayout it sets only this view's flag and tells no ancestor.
        mForceLayout = true;
    }

    public boolean isLayoutRequested() {
        return mForceLayout;
    }

    public boolean isInLayout() {
        // Always false; this class keeps no in-layout flag.
        return false;
    }

    // ---------------------------------------------------------------- visibility and states

    public int getVisibility() {
        return mVisibility;
    }

    public void setVisibility(int visibility) {
        if (mVisibility == visibility) {
            return;
        }
        int old = mVisibility;
        mVisibility = visibility;
        // A view that stops being visible is unpressed, so it keeps no pressed state while hidden.
        if (visibility != VISIBLE) {
            setPressed(false);
        }
        // INVISIBLE keeps its space, so only a change into or out of GONE needs a new layout.
        if (old == GONE || visibility == GONE) {
            requestLayout();
        }
        invalidateParent();
        onVisibilityChanged(this, visibility);
        // The parent hears of the change last, after this view's own hook, with the old and new
        // values.
        if (mParent instanceof GLViewGroup) {
            ((GLViewGroup) mParent).onChildVisibilityChanged(this, old, visibility);
        }
    }

    protected void onVisibilityChanged(GLView changedView, int visibility) {
    }

    void dispatchVisibilityChanged(GLView changedView, int visibility) {
        // Only forwards to the hook; a class with children can override it to pass the change
        // down.
        onVisibilityChanged(changedView, visibility);
    }

    /** True when this view and all its ancestors are visible and the tree is attached. */
    public boolean isShown() {
        GLView current = this;
        while (true) {
            if (current.mVisibility != VISIBLE) {
                return false;
            }
            GLViewParent parent = current.mParent;
            // A null parent at any level means the chain never reaches a root, so the view counts
            // as not shown.
            if (parent == null) {
                return false;
            }
            if (!(parent instanceof GLView)) {
                // The first parent that is not a GLView ends the walk as the root, and every view
                // below it has passed the visibility check.
                return true;
            }
            current = (GLView) parent;
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        // Like the other state setters it acts only on a change: rebuild the drawable state, then
        // invalidate.
        if (mEnabled != enabled) {
            mEnabled = enabled;
            refreshDrawableState();
            invalidate();
        }
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        if (mSelected != selected) {
            mSelected = selected;
            refreshDrawableState();
            invalidate();
            // The hook comes after this view's own state has changed; it does nothing in this
            // class, and a class with children can use it to pass selection down.
            dispatchSetSelected(selected);
        }
    }

    protected void dispatchSetSelected(boolean selected) {
    }

    public boolean isPressed() {
        return mPressed;
    }

    public void setPressed(boolean pressed) {
        if (mPressed != pressed) {
            mPressed = pressed;
            refreshDrawableState();
            invalidate();
            // Called after the view's own pressed state has changed; it does nothing in this
            // class.
            dispatchSetPressed(pressed);
        }
    }

    protected void dispatchSetPressed(boolean pressed) {
    }

    public boolean isActivated() {
        return mActivated;
    }

    public void setActivated(boolean activated) {
        if (mActivated != activated) {
            mActivated = activated;
            refreshDrawableState();
            invalidate();
        }
    }

    public boolean isClickable() {
        return mClickable;
    }

    public void setClickable(boolean clickable) {
        // Only the flag changes; clickability is not part of the drawable state, so nothing is
        // refreshed.
        mClickable = clickable;
    }

    public boolean isLongClickable() {
        return mLongClickable;
    }

    public void setLongClickable(boolean longClickable) {
        mLongClickable = longClickable;
    }

    public void setWillNotDraw(boolean willNotDraw) {
        mWillNotDraw = willNotDraw;
    }

    public boolean willNotDraw() {
        return mWillNotDraw;
    }

    public void setSoundEffectsEnabled(boolean enabled) {
    }

    public void setHapticFeedbackEnabled(boolean enabled) {
    }

    // ---------------------------------------------------------------- focus

    public boolean isFocusable() {
        return mFocusable;
    }

    public void setFocusable(boolean focusable) {
        mFocusable = focusable;
        // Making a focused view unfocusable drops its focus through clearFocus, so the parent is
        // told.
        if (!focusable && mFocused) {
            clearFocus();
        }
    }

    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        mFocusableInTouchMode = focusableInTouchMode;
        // Turning this on also makes the view focusable; turning it off leaves mFocusable as it
        // was.
        if (focusableInTouchMode) {
            mFocusable = true;
        }
    }

    public boolean isFocusableInTouchMode() {
        return mFocusableInTouchMode;
    }

    public boolean isFocused() {
        return mFocused;
    }

    public boolean hasFocus() {
        // In this class focus is only the view's own flag, so hasFocus equals isFocused.
        return mFocused;
    }

    public GLView findFocus() {
        return mFocused ? this : null;
    }

    public final boolean requestFocus() {
        return requestFocus(FOCUS_DOWN);
    }

    public boolean requestFocus(int direction) {
        // A view must be focusable, visible and enabled to take focus; an already focused view
        // returns true without telling anyone again.
        if (!mFocusable || mVisibility != VISIBLE || !mEnabled) {
            return false;
        }
        if (!mFocused) {
            mFocused = true;
            if (mParent != null) {
                // The parent is told before onFocusChanged runs, with this view as both the child
                // and the focused view.
                mParent.requestChildFocus(this, this);
            }
            onFocusChanged(true);
        }
        return true;
    }

    public void clearFocus() {
        if (mFocused) {
            mFocused = false;
            if (mParent != null) {
                // The parent is told with clearChildFocus before the focus-change hook runs.
                mParent.clearChildFocus(this);
            }
            onFocusChanged(false);
        }
    }

    /** Drops focus because another view of the tree took it. */
    void unFocus() {
        // Unlike clearFocus it does not call mParent.clearChildFocus; only the flag and the
        // focus-change hook change.
        if (mFocused) {
            mFocused = false;
            onFocusChanged(false);
        }
    }

    protected void onFocusChanged(boolean gainFocus) {
        // The state is rebuilt first, so state_focused is already right when the listener runs.
        refreshDrawableState();
        invalidate();
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(this, gainFocus);
        }
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    public OnFocusChangeListener getOnFocusChangeListener() {
        return mOnFocusChangeListener;
    }

    // ---------------------------------------------------------------- drawable state

    public final int[] getDrawableState() {
        if (mDrawableState == null) {
            // Built with no extra space and cached; refreshDrawableState clears the cache.
            mDrawableState = onCreateDrawableState(0);
        }
        return mDrawableState;
    }

    protected int[] onCreateDrawableState(int extraSpace) {
        // Six slots fit every state this method can add; the result is cut to the used slots plus
        // extraSpace zeros for a subclass to fill with mergeDrawableStates. Example: enabled and
        // pressed with extraSpace 1 give [state_enabled, state_pressed, 0].
        int[] state = new int[6 + extraSpace];
        int n = 0;
        if (mEnabled) {
            state[n++] = android.R.attr.state_enabled;
        }
        if (mPressed) {
            state[n++] = android.R.attr.state_pressed;
        }
        if (mSelected) {
            state[n++] = android.R.attr.state_selected;
        }
        if (mFocused) {
            state[n++] = android.R.attr.state_focused;
        }
        if (mActivated) {
            state[n++] = android.R.attr.state_activated;
        }
        if (mAttachInfo != null) {
            state[n++] = android.R.attr.state_window_focused;
        }
        int[] result = new int[n + extraSpace];
        System.arraycopy(state, 0, result, 0, n);
        return result;
    }

    protected static int[] mergeDrawableStates(int[] baseState, int[] additionalState) {
        // Finds the last non-zero entry and copies the extra states after it in place, so
        // baseState must have at least additionalState.length trailing zeros; the same array is
        // returned.
        int i = baseState.length - 1;
        while (i >= 0 && baseState[i] == 0) {
            i--;
        }
        System.arraycopy(additionalState, 0, baseState, i + 1, additionalState.length);
        return baseState;
    }

    public void refreshDrawableState() {
        // Clearing the cache first makes drawableStateChanged build the state from the current
        // flags.
        mDrawableState = null;
        drawableStateChanged();
    }

    protected void drawableStateChanged() {
        if (mBackground != null && mBackground.isStateful()) {
            mBackground.setState(getDrawableState());
        }
    }

    protected boolean verifyDrawable(Drawable who) {
        // Only the background counts; a subclass with more drawables must include them here, or
        // their invalidate and schedule calls are ignored.
        return who == mBackground;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (verifyDrawable(drawable)) {
            invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (verifyDrawable(who)) {
            // The drawable is the token, so unscheduleDrawable removes the action posted for that
            // drawable alone.
            getHandler().postAtTime(what, who, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (verifyDrawable(who)) {
            getHandler().removeCallbacks(what, who);
        }
    }

    // ---------------------------------------------------------------- background

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    public void setBackgroundDrawable(Drawable background) {
        // Setting the same instance again does nothing.
        if (background == mBackground) {
            return;
        }
        if (mBackground != null) {
            // The old drawable's callback is cleared, so it can no longer invalidate or schedule
            // through this view.
            mBackground.setCallback(null);
        }
        mBackground = background;
        if (background != null) {
            background.setCallback(this);
            if (background.isStateful()) {
                background.setState(getDrawableState());
            }
            // The bounds take the view's current size; setFrame updates them when the size changes
            // later.
            background.setBounds(0, 0, getWidth(), getHeight());
            Rect padding = new Rect();
            if (background.getPadding(padding)) {
                // A drawable that reports padding replaces all four padding values of the view.
                setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        }
        requestLayout();
        invalidate();
    }

    public void setBackgroundColor(int color) {
        if (mBackground instanceof ColorDrawable) {
            ((ColorDrawable) mBackground.mutate()).setColor(color);
            invalidate();
        } else {
            setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void setBackgroundResource(int resid) {
        // Resource id 0 clears the background; any other id is loaded with the context's theme.
        setBackgroundDrawable(resid == 0 ? null : mContext.getResources().getDrawable(resid, mContext.getTheme()));
    }

    // ---------------------------------------------------------------- transforms

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        if (mAlpha != alpha) {
            mAlpha = alpha;
            // Alpha is applied when the parent draws this view, so the parent is what needs
            // redrawing.
            invalidateParent();
        }
    }

    public float getTranslationX() {
        return mTranslationX;
    }

    public void setTranslationX(float translationX) {
        if (mTranslationX != translationX) {
            invalidateParent();
            // The parent is invalidated both before and after the value changes.
            mTranslationX = translationX;
            invalidateParent();
        }
    }

    public float getTranslationY() {
        return mTranslationY;
    }

    public void setTranslationY(float translationY) {
        if (mTranslationY != translationY) {
            invalidateParent();
            mTranslationY = translationY;
            invalidateParent();
        }
    }

    public float getScaleX() {
        return mScaleX;
    }

    public void setScaleX(float scaleX) {
        // The scale, rotation and pivot setters do not compare with the old value and always
        // invalidate the parent.
        mScaleX = scaleX;
        invalidateParent();
    }

    public float getScaleY() {
        return mScaleY;
    }

    public void setScaleY(float scaleY) {
        mScaleY = scaleY;
        invalidateParent();
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
        invalidateParent();
    }

    public float getRotationX() {
        return mRotationX;
    }

    public void setRotationX(float rotationX) {
        mRotationX = rotationX;
        invalidateParent();
    }

    public float getRotationY() {
        return mRotationY;
    }

    public void setRotationY(float rotationY) {
        mRotationY = rotationY;
        invalidateParent();
    }

    public float getPivotX() {
        // Example: width 100 with no pivot set gives 50; after a resize to 80 it gives 40.
        return Float.isNaN(mPivotX) ? getWidth() / 2f : mPivotX;
    }

    public void setPivotX(float pivotX) {
        mPivotX = pivotX;
        invalidateParent();
    }

    public float getPivotY() {
        return Float.isNaN(mPivotY) ? getHeight() / 2f : mPivotY;
    }

    public void setPivotY(float pivotY) {
        mPivotY = pivotY;
        invalidateParent();
    }

    boolean hasTransform() {
        // Any scale other than 1, rotation other than 0 or translation other than 0 counts;
        // rotationX, rotationY and the pivot do not enter this test.
        return mScaleX != 1f || mScaleY != 1f || mRotation != 0f || mTranslationX != 0f || mTranslationY != 0f;
    }

    /** The transform of this view inside its parent, around its pivot (translation included). */
    public Matrix getMatrix() {
        // Scale about the pivot, then rotate about the pivot, then translate. Example: width 100
        // with scaleX 2 maps local x 0 to -50, and translationX 10 moves it to -40.
        mMatrix.reset();
        mMatrix.postScale(mScaleX, mScaleY, getPivotX(), getPivotY());
        mMatrix.postRotate(mRotation, getPivotX(), getPivotY());
        mMatrix.postTranslate(mTranslationX, mTranslationY);
        return mMatrix;
    }

    public void setLayerType(int layerType, android.graphics.Paint paint) {
    }

    public GLViewPropertyAnimator animate() {
        // One animator per view, made on first use and returned on every later call.
        if (mAnimator == null) {
            mAnimator = new GLViewPropertyAnimator(this);
        }
        return mAnimator;
    }

    // ---------------------------------------------------------------- animation

    public void startAnimation(Animation animation) {
        // START_ON_FIRST_FRAME makes the first frame that draws the animation its start time; the
        // parent is invalidated so that frame gets drawn.
        animation.setStartTime(Animation.START_ON_FIRST_FRAME);
        setAnimation(animation);
        invalidateParent();
    }

    public void setAnimation(Animation animation) {
        // Only stores and resets the animation and invalidates nothing; it starts the next time
        // the parent draws this view.
        mCurrentAnimation = animation;
        if (animation != null) {
            animation.reset();
        }
    }

    public Animation getAnimation() {
        return mCurrentAnimation;
    }

    public void clearAnimation() {
        if (mCurrentAnimation != null) {
            // The parent is invalidated even without an animation, so the view is drawn again
            // without any leftover transform.
            mCurrentAnimation.detach();
            mCurrentAnimation = null;
        }
        invalidateParent();
    }

    protected void onAnimationStart() {
    }

    protected void onAnimationEnd() {
    }

    // ---------------------------------------------------------------- invalidation

    public void invalidate() {
        // Covers the whole view in its own coordinates.
        invalidate(0, 0, getWidth(), getHeight());
    }

    public void invalidate(Rect dirty) {
        invalidate(dirty.left, dirty.top, dirty.right, dirty.bottom);
    }

    public void invalidate(int l, int t, int r, int b) {
        // A hidden view with a running animation still invalidates, so an animated fade or move
        // keeps drawing.
        if (mParent != null && (mVisibility == VISIBLE || mCurrentAnimation != null)) {
            // The rect moves from content to view coordinates by subtracting scroll. Example:
            // scrollY 30 turns a dirty top of 40 into 10.
            Rect dirty = new Rect(l - mScrollX, t - mScrollY, r - mScrollX, b - mScrollY);
            mParent.invalidateChild(this, dirty);
        }
    }

    /** Invalidates the area of this view in its parent, for moves and transforms. */
    protected void invalidateParent() {
        // A GLView parent is invalidated whole; any other parent gets this view's bounds from 0,0.
        if (mParent instanceof GLView) {
            ((GLView) mParent).invalidate();
        } else if (mParent != null) {
            mParent.invalidateChild(this, new Rect(0, 0, getWidth(), getHeight()));
        }
    }

    // ---------------------------------------------------------------- drawing

    /**
     * Draws this view, a child of parent, with its position, transform, alpha and animation.
     * Returns true while an animation still runs.
     */
    boolean draw(Canvas canvas, GLViewGroup parent, long drawingTime) {
        boolean more = false;
        float alpha = mAlpha;
        Matrix animMatrix = null;
        if (mCurrentAnimation != null) {
            Animation a = mCurrentAnimation;
            // The animation is initialized once with this view's and the parent's sizes, and
            // onAnimationStart runs at that point.
            if (!a.isInitialized()) {
                a.initialize(getWidth(), getHeight(), parent.getWidth(), parent.getHeight());
                onAnimationStart();
            }
            mAnimationTransform.clear();
            boolean ended = a.hasEnded();
            // getTransformation fills the reused transform and reports whether more frames follow;
            // its alpha multiplies the view's alpha.
            more = a.getTransformation(drawingTime, mAnimationTransform);
            alpha *= mAnimationTransform.getAlpha();
            animMatrix = mAnimationTransform.getMatrix();
            // At the end an animation without fillAfter is dropped, so later frames show no
            // transform; with fillAfter it stays and its final transform keeps being applied.
            if (!more) {
                if (!a.getFillAfter()) {
                    mCurrentAnimation = null;
                }
                // Comparing with the state before this frame makes onAnimationEnd run once, on the
                // frame that ended it.
                if (!ended) {
                    onAnimationEnd();
                }
            }
        }
        // The transform's matrix is never null, so animMatrix is set whenever an animation ran;
        // drawing is skipped only when the view is fully transparent and not animating.
        if (alpha <= 0f && animMatrix == null) {
            return more;
        }
        // Restoring to this count at the end undoes the translation, the matrices and any alpha
        // layer together.
        int save = canvas.save();
        // The frame origin comes first, then the view's transform about its pivot (which includes
        // translation), then the animation's matrix.
        canvas.translate(mLeft, mTop);
        if (hasTransform()) {
            canvas.concat(getMatrix());
        }
        if (animMatrix != null) {
            canvas.concat(animMatrix);
        }
        if (alpha < 1f) {
            // Partial alpha composites the whole view through one layer; the int cast truncates,
            // so alpha 0.5 gives 127.
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int) (alpha * 255));
        }
        // computeScroll runs before the scroll translation, so a subclass can update mScrollX and
        // mScrollY for this frame.
        computeScroll();
        canvas.translate(-mScrollX, -mScrollY);
        draw(canvas);
        canvas.restoreToCount(save);
        if (more) {
            // Asks for another frame while the animation still runs.
            invalidate();
        }
        return more;
    }

    /** Draws the background, the content and the children of this view onto canvas. */
    public void draw(Canvas canvas) {
        if (mBackground != null) {
            // The canvas is already shifted by the negative scroll, so it is shifted back for the
            // background, which stays fixed while the content scrolls.
            if (mScrollX != 0 || mScrollY != 0) {
                canvas.translate(mScrollX, mScrollY);
                mBackground.draw(canvas);
                canvas.translate(-mScrollX, -mScrollY);
            } else {
                mBackground.draw(canvas);
            }
        }
        // Content draws over the background and children draw over the content.
        onDraw(canvas);
        dispatchDraw(canvas);
    }

    protected void onDraw(Canvas canvas) {
    }

    protected void dispatchDraw(Canvas canvas) {
    }

    /**
     * Draws the view into a bitmap and hands it to the listener, on the thread of the caller.
     */
    public void buildDrawingBitmap(OnBuildBitmapCacheListener listener) {
        // The start and end calls happen even for a zero-sized view, which gets null in
        // onBuildBitmap.
        listener.onBuildBitmapStart();
        Bitmap bitmap = null;
        if (getWidth() > 0 && getHeight() > 0) {
            Bitmap.Config config = listener.getPreferredConfig();
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), config == null ? Bitmap.Config.ARGB_8888 : config);
            Canvas canvas = new Canvas(bitmap);
            // Only the view's content at its scroll position is drawn; its translation, scale,
            // alpha and animation are not applied here.
            canvas.translate(-mScrollX, -mScrollY);
            draw(canvas);
        }
        listener.onBuildBitmap(bitmap);
        listener.onBuildBitmapEnd();
    }

    /** Keeps the screen on while this view is shown, through the hosting view. */
    public void setKeepScreenOn(boolean keepScreenOn) {
        View host = getHostView();
        if (host != null) {
            host.setKeepScreenOn(keepScreenOn);
        }
    }

    public void playSoundEffect(int soundConstant) {
        View host = getHostView();
        if (host != null) {
            host.playSoundEffect(soundConstant);
        }
    }

    public void sendAccessibilityEvent(int eventType) {
        View host = getHostView();
        if (host != null) {
            host.sendAccessibilityEvent(eventType);
        }
    }

    /** The time of the frame being drawn, else now. */
    public long getDrawingTime() {
        // Inside a frame every view gets the same time from AttachInfo; outside one, or while
        // detached, the current uptime is used.
        return mAttachInfo != null && mAttachInfo.mDrawingTime != 0 ? mAttachInfo.mDrawingTime
                : android.os.SystemClock.uptimeMillis();
    }

    public boolean isInEditMode() {
        return false;
    }

    public boolean isHardwareAccelerated() {
        return false;
    }

    public void setDrawingCacheEnabled(boolean enabled) {
        // Disabling frees the cache; enabling does nothing until getDrawingCache builds it.
        if (!enabled) {
            destroyDrawingCache();
        }
    }

    /** Draws the view into a bitmap that getDrawingCache returns until it is destroyed. */
    public void buildDrawingCache() {
        // The old bitmap is recycled first; a zero-sized view keeps a null cache, and
        // getDrawingCache tries to build it again on each call.
        destroyDrawingCache();
        if (getWidth() > 0 && getHeight() > 0) {
            mDrawingCache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mDrawingCache);
            canvas.translate(-mScrollX, -mScrollY);
            draw(canvas);
        }
    }

    public Bitmap getDrawingCache() {
        if (mDrawingCache == null) {
            buildDrawingCache();
        }
        return mDrawingCache;
    }

    public void destroyDrawingCache() {
        if (mDrawingCache != null) {
            // After recycle the pixels are freed, so a bitmap returned earlier by getDrawingCache
            // must not be drawn again.
            mDrawingCache.recycle();
            mDrawingCache = null;
        }
    }

    // ---------------------------------------------------------------- touch

    public void setOnClickListener(OnClickListener listener) {
        // Setting a click listener, even a null one, makes the view clickable, so onTouchEvent
        // handles its touches.
        if (!mClickable) {
            setClickable(true);
        }
        mOnClickListener = listener;
    }

    public boolean hasOnClickListeners() {
        return mOnClickListener != null;
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        // Setting a long-click listener likewise makes the view long-clickable, which lets
        // checkForLongClick post the long-press check.
        if (!mLongClickable) {
            setLongClickable(true);
        }
        mOnLongClickListener = listener;
    }

    public void setOnTouchListener(OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    public boolean performClick() {
        // True only when a listener exists and was called.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
            return true;
        }
        return false;
    }

    public boolean callOnClick() {
        return performClick();
    }

    public boolean performLongClick() {
        // False without a listener; otherwise the listener's own result.
        return mOnLongClickListener != null && mOnLongClickListener.onLongClick(this);
    }

    public boolean performHapticFeedback(int feedbackConstant) {
        View host = getHostView();
        // False while detached, since the feedback goes through the host view.
        return host != null && host.performHapticFeedback(feedbackConstant);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch listener is asked only while the view is enabled; when it consumes the event,
        // onTouchEvent does not run.
        if (mOnTouchListener != null && mEnabled && mOnTouchListener.onTouch(this, event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final boolean clickable = mClickable || mLongClickable;
        // A disabled but clickable view still consumes events so they go nowhere else; it only
        // clears a leftover press on ACTION_UP.
        if (!mEnabled) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && mPressed) {
                setPressed(false);
            }
            return clickable;
        }
        // A view that is neither clickable nor long-clickable returns false, leaving the event to
        // other handlers.
        if (!clickable) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press starts with no long press and schedules its own long-press check.
                mHasPerformedLongPress = false;
                setPressed(true);
                checkForLongClick();
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the view plus slop cancels the long press and unpresses the view, so the
                // later ACTION_UP finds it unpressed and does not click.
                if (!pointInView(x, y, mTouchSlop)) {
                    removeLongPressCallback();
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click needs a press that survived to ACTION_UP and no consumed long press.
                // Example: down, a hold past the long-press timeout with a listener returning
                // true, then up, gives no click.
                if (mPressed) {
                    removeLongPressCallback();
                    setPressed(false);
                    if (!mHasPerformedLongPress) {
                        performClick();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeLongPressCallback();
                setPressed(false);
                break;
            default:
                break;
        }
        // While enabled and clickable the view consumes every action, including ones it ignores.
        return true;
    }

    private void checkForLongClick() {
        // Nothing is scheduled unless the view is long-clickable.
        if (!mLongClickable) {
            return;
        }
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new Runnable() {
                @Override
                public void run() {
                    // It acts only if the press is still on and the view still has a parent, and
                    // marks the long press as done only when the listener consumed it, so a
                    // listener returning false still lets ACTION_UP click.
                    if (mPressed && mParent != null && performLongClick()) {
                        mHasPerformedLongPress = true;
                    }
                }
            };
        }
        // ViewConfiguration's long-press timeout sets the delay; posting the same runnable again
        // while one is pending adds a second post.
        postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }

    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            // The removal goes through getHandler, so it reaches the runnable only on the handler
            // it was posted to.
            removeCallbacks(mPendingCheckForLongPress);
        }
    }

    public void cancelLongPress() {
        removeLongPressCallback();
    }

    /** True when the local point lies in this view, widened by slop on each side. */
    public boolean pointInView(float localX, float localY, float slop) {
        // The lower bounds are inclusive and the upper ones exclusive. Example: width 100 and slop
        // 8 accept x from -8 up to but not including 108.
        return localX >= -slop && localY >= -slop && localX < getWidth() + slop && localY < getHeight() + slop;
    }

    @Override
    public String toString() {
        // Class name, identity hash in hex, the frame as left,top-right,bottom, and the id in hex
        // when one is set.
        return getClass().getName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + " " + mLeft + "," + mTop + "-" + mRight + "," + mBottom + (mId != NO_ID ? " #" + Integer.toHexString(mId) : "") + "}";
    }

    /** Animates a few properties of a GLView, as android.view.ViewPropertyAnimator does. */
    public static class GLViewPropertyAnimator {
        /**
         * Holds the target view and an interpolator that is only stored and returned.
         */
        private final GLView view;
        private TimeInterpolator interpolator;

        GLViewPropertyAnimator(GLView view) {
            this.view = view;
        }

        public GLViewPropertyAnimator setInterpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public TimeInterpolator getInterpolator() {
            return interpolator;
        }
    }
}
