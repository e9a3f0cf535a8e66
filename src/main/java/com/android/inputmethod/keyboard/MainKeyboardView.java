/*
 * Renders the main keyboard on the base GL keyboard view and turns touches into key input. Events
 * enter through onTouchEvent and handleTouchEvent and may be taken by the gesture trail controller
 * or by the multi-touch fallback. All others go to the per-pointer PointerTracker, which calls
 * back into this view through the tracker listener methods for key presses, long presses, delayed
 * previews and cancels. Long presses lead to delete handling, the emoji menu, a one-key commit or
 * a cached more-keys panel. Previews draw on two overlay placers that are looked up when the view
 * is attached, and setKeyboard configures the key finder that the trackers share.
 */
package com.android.inputmethod.keyboard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;
import com.android.inputmethod.latin.KeyCodeNames;
import keypreview.KeyPosition;
import com.android.inputmethod.latin.utils.CoordinateUtils;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputview.InputLayout;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.android.inputmethod.latin.SuggestedWords;
import app.keyboard.preview.KeyboardSoundListener;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.GLThemeManager;
import com.baidu.simeji.theme.ThemeManager;

import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

import blocker.BlockerSettings;
import blocker.GestureBlocker;
import app.util2.MainHandler;
import device.DeviceInfo;
import emojiconfig.EmojiMenuConfig;
import emojimenu.EmojiSupport;
import emojimenu.TouchDelegate;
import feature.FeatureConfig;
import glkeyboard.BaseKeyboardView;
import glkeyboard.GlPreviewHelper;
import inputlock.InputLock;
import inputlogic.InputLogic;
import input.InputManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import app.keyboard.action.KeyboardState;
import app.keyboard.action.CandidateActionListener;
import app.keyboard.action.KeyFinder;
import pending.PendingAction;
import pending.PendingActionState;
import preview.AnimationHelper;
import keypreview.KeyPreviewManager;
import preview.GestureHandler;
import keypreview.KeyDrawParams;
import preview.KeyPreviewTimer;
import preview.MultiTouchCompat;
import preview.PreviewLayerHelper;
import keypreview.KeyPreviewStyle;
import preview.RippleHelper;
import com.baidu.simeji.common.redpoint.RedPointManager;
import app.AppContext;
import session.InputSession;
import settings.InputSettings;
import startup.StartupMonitor;
import suggestion.SuggestionLock;
import touchlock.TouchLock;
import app.monitor.ImeLifecycleTracker;
import app.util2.DisplayUtils;
import app.util2.ViewUtils2;

/**
 * A view that renders the main keyboard. It handles rendering of keys and
 * detecting key presses and touch movements.
 *
 * @attr ref R.styleable#MainKeyboardView_ignoreAltCodeKeyTimeout
 * @attr ref R.styleable#MainKeyboardView_altCodeKeyWhileTypingFadeoutAnimator
 * @attr ref R.styleable#MainKeyboardView_altCodeKeyWhileTypingFadeinAnimator
 */
public class MainKeyboardView extends BaseKeyboardView implements PointerTracker.TrackerListener,
        KeyboardTouchHandler.Listener, KeyPreviewTimer.Listener, GestureHandler.Listener {

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that first loads
     * this class. The field is static, so every instance shares it for deferred previews and
     * simulated taps.
     */
    private static final Handler mHandler = new Handler();

    /**
     * The GL overlay is looked up by id under the root view in attachPreviewPlacers and stays null
     * until then, so every direct use checks for null.
     */
    protected GLDrawingPreviewPlacerView mGlPreviewPlacer;
    /**
     * The non-GL overlay is either injected by setDrawingPreviewPlacer or found once under the
     * input view's root. Once set, attachPreviewPlacers does not replace it.
     */
    protected DrawingPreviewPlacerView mPreviewPlacer;
    /**
     * The same gesture recognizer is handed to PointerTracker.init, so the trackers and this view
     * work on one shared instance.
     */
    protected final GestureHandler mGestureDetector;
    /**
     * Maps touch coordinates to keys. Every setKeyboard reconfigures it with the padding offsets
     * and installs it as PointerTracker's key detector.
     */
    protected final KeyFinder mKeyDetector;
    /**
     * This is non-null only on devices without distinct multitouch. In that case handleTouchEvent
     * sends every event here and never reaches the trackers.
     */
    protected final MultiTouchCompat mMultiTouchCompat;
    /**
     * While true, each updatePreviewPlacers call puts the non-GL overlay on a hardware layer.
     */
    private boolean mUseLayerType;
    // Key preview
    protected final KeyPreviewStyle mPreviewStyle;
    /**
     * Holds the more-keys panel that is showing. onKeyboardAttached sets it and dismissMoreKeys
     * clears it, and isPreviewVisible reads it to decide whether a panel owns the touch stream.
     */
    private KeyboardTouchHandler mPreviewPopup;
    /**
     * Draws single-key previews. It is released on size and theme changes so that its layout is
     * rebuilt against the new geometry.
     */
    private final KeyPreviewManager mDrawingPreviewController;
    /**
     * Holds GL preview state. onTrackerReset clears it, and attachPreviewPlacers gives it the GL
     * overlay.
     */
    protected final GlPreviewHelper mGlPreviewHelper;
    // Gesture floating preview text linger timeout
    private int mPreviewLingerTimeout;

    /**
     * Draws previews on the non-GL overlay. setPreviewEffects turns it on for gesture previews,
     * and onLongPressChanged and onRowChanged feed it trackers and rows.
     */
    private final PreviewLayerHelper mPreviewLayerHelper;
    /**
     * Draws key-press animations on the GL overlay and receives every long-press state change.
     * setPreviewEffects enables it for key previews.
     */
    private final AnimationHelper mAnimationHelper;
    /**
     * Draws ripples on the GL overlay for long-pressed keys, and onGestureCancel cancels it.
     */
    private final RippleHelper mRippleHelper;

    /**
     * Holds this view's location in the window. updatePreviewPlacers refreshes it before handing
     * it to the overlays and to the key preview drawing, so the values are only current after that
     * call.
     */
    protected final int[] mCoordinates = CoordinateUtils.createLocationArray();
    /**
     * The fade-out and fade-in animators are built from resource ids and target this view.
     * crossFadeAnimators does nothing if either one is null.
     */
    private final ObjectAnimator mFadeOutAnimator;
    private final ObjectAnimator mFadeInAnimator;
    /**
     * Receives the key codes from the trackers. It defaults to EMPTY so it is never null, and
     * setPreviewTheme replaces it. Long-press commits and more-keys panels also send their input
     * here.
     */
    private CandidateActionListener mDrawingConfig;
    // More keys keyboard
    private GLView mMoreKeysContainer;
    /**
     * Caches built more-keys keyboards by parent key. Weak keys let an entry go once its Key is no
     * longer referenced elsewhere, and setKeyboard and resetKeyboardState empty the cache.
     */
    private final WeakHashMap<Key, KeyboardState> mMoreKeysCache = new WeakHashMap<>();
    // Emoji menu shown on long press
    private TouchDelegate mEmojiMenu;

    /**
     * Draws the gesture trail and can intercept touches. releaseResources sets it to null, so
     * every use checks for null.
     */
    private GestureTrailController mGestureTrailController;

    /**
     * Receives show, hide, keyboard change, highlight and dismiss callbacks. It starts as EMPTY,
     * but releaseResources nulls it, which is why each call site checks.
     */
    private CandidateActionListener mListener = CandidateActionListener.EMPTY;

    // Key preview
    private boolean mShowKeyPreview = true;
    private boolean mDrawRedPoint = true;

    /**
     * Posts delayed show and dismiss messages for previews and calls this view back through
     * KeyPreviewTimer.Listener.
     */
    private final KeyPreviewTimer mKeyPreviewTimer = new KeyPreviewTimer(this);

    /**
     * Holds the uptime of the last demo gesture. playDemoGesture ignores any call made within 700
     * ms of it.
     */
    private long mLastGestureTime;
    /**
     * When true and no key preview popup applies, showMoreKeysPanel centers the panel on the
     * finger instead of on the key.
     */
    private final boolean mShowMoreKeysAtTouchedPoint;

    /**
     * Set for the length of a demo gesture. onTouchEvent refuses real touches then, while the
     * synthetic events go straight to handleTouchEvent.
     */
    private boolean mIgnoreTouch = false;

    private boolean mSuppressTouch;

    /**
     * Anti-aliased paint for the red point, colored from resources.
     */
    private Paint mDotPaint;

    /**
     * The red point's radius is 4 dp converted to pixels, with the fraction truncated by the int
     * cast. For example, at density 2.0 it is 8 px.
     */
    private final int mDotRadius;
    /**
     * The red point's center sits this far in from the key's right and top edges. It is 6 dp, so
     * 12 px at density 2.0.
     */
    private final int mDotOffset;

    /**
     * mLastTouchTime is wall-clock time and mLastEventTime is the event's uptime-based timestamp.
     * Both are updated for every event that handleTouchEvent receives, before any early return.
     */
    long mLastEventTime;
    long mLastTouchTime;
    /**
     * Set on attach and by resetForNewGesture. The first red point drawn after that sends the
     * statistics events once and then clears the flag.
     */
    private boolean mPendingFirstDraw = false;
    /**
     * onThemeChanged sets this when a different theme instance arrives. The next onDraw adds its
     * own duration, reports the total and clears both fields.
     */
    private boolean mTimingDraw;
    /**
     * Milliseconds summed over a theme change and the draw that follows it.
     */
    long mDrawTimeTotal;

    /**
     * Runs inside the constructor while the TypedArray is still open. It sets PointerTracker's
     * static configuration together with the shared gesture detector. A subclass override runs
     * before that subclass's own field initializers have run.
     */
    protected void applyKeyboardAttributes(TypedArray keyboardAttrs) {
        PointerTracker.init(keyboardAttrs, mGestureDetector);
    }

    /**
     * Uses the mainKeyboardViewStyle theme attribute as the default style.
     */
    public MainKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mainKeyboardViewStyle);
    }

    /**
     * Reads every styled attribute first and recycles the TypedArray before inflating the
     * more-keys container. For this reason each resource id needed later is first copied into a
     * local.
     */
    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray mainKeyboardViewAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.MainKeyboardView, defStyle, R.style.MainKeyboardView);
        // Attributes that are missing read as 0, and the gesture detector receives them as they
        // are.
        final int ignoreTimout = mainKeyboardViewAttrs.getInt(R.styleable.MainKeyboardView_ignoreAltCodeKeyTimeout, 0);
        final int gestureRecognitionUpdateTime = mainKeyboardViewAttrs.getInt(R.styleable.MainKeyboardView_gestureRecognitionUpdateTime, 0);
        mGestureDetector = new GestureHandler(this, ignoreTimout, gestureRecognitionUpdateTime);
        final float keyHysteresisDistance = mainKeyboardViewAttrs.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistance, 0);
        final float keyHysteresisDistanceForSlidingModifier = mainKeyboardViewAttrs.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistanceForSlidingModifier, 0);

        mKeyDetector = new KeyFinder(keyHysteresisDistance, keyHysteresisDistanceForSlidingModifier);
        applyKeyboardAttributes(mainKeyboardViewAttrs);
        final PackageManager pm = context.getPackageManager();
        // Devices that report distinct multitouch use the per-pointer trackers directly, and all
        // others get the MultiTouchCompat fallback.
        if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)) {
            mMultiTouchCompat = null;
        } else {
            mMultiTouchCompat = new MultiTouchCompat();
        }
        final int altCodeKeyWhileTypingFadeoutAnimatorResId = mainKeyboardViewAttrs.getResourceId(
                R.styleable.MainKeyboardView_altCodeKeyWhileTypingFadeoutAnimator, 0);
        final int altCodeKeyWhileTypingFadeinAnimatorResId = mainKeyboardViewAttrs.getResourceId(
                R.styleable.MainKeyboardView_altCodeKeyWhileTypingFadeinAnimator, 0);

        // Preview
        mPreviewStyle = new KeyPreviewStyle(mainKeyboardViewAttrs);
        mDrawingPreviewController = new KeyPreviewManager(mPreviewStyle);
        // GL preview
        mGlPreviewHelper = new GlPreviewHelper();

        // More keys keyboard
        final int moreKeysKeyboardResId = mainKeyboardViewAttrs.getResourceId(
                R.styleable.MainKeyboardView_moreKeysKeyboardLayout, 0);
        mShowMoreKeysAtTouchedPoint = mainKeyboardViewAttrs.getBoolean(
                R.styleable.MainKeyboardView_showMoreKeysKeyboardAtTouchedPoint, false);
        mPreviewLingerTimeout = mainKeyboardViewAttrs.getInt(R.styleable.MainKeyboardView_gestureFloatingPreviewTextLingerTimeout, 0);
        mPreviewLayerHelper = new PreviewLayerHelper(mainKeyboardViewAttrs);
        mAnimationHelper = new AnimationHelper(mainKeyboardViewAttrs);
        mRippleHelper = new RippleHelper(mainKeyboardViewAttrs);
        mainKeyboardViewAttrs.recycle();
        // The more-keys container is inflated once with no parent. createMoreKeysView reuses the
        // panel view inside it for every key, so only one panel can be shown at a time.
        mMoreKeysContainer = LayoutInflater.from(getContext()).inflate(moreKeysKeyboardResId, null);

        mFadeOutAnimator = createFadeAnimator(altCodeKeyWhileTypingFadeoutAnimatorResId, this);
        mFadeInAnimator = createFadeAnimator(altCodeKeyWhileTypingFadeinAnimatorResId, this);
        mDrawingConfig = CandidateActionListener.EMPTY;

        mDotPaint = new Paint();
        mDotPaint.setAntiAlias(true);
        mDotPaint.setColor(getResources().getColor(R.color.color_red_point));

        // TypedValue.applyDimension converts 4 dp to pixels using the display metrics.
        mDotRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mDotOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

        mGestureTrailController = new GestureTrailController(this);
    }

    /**
     * Coordinates that KeyCodeNames accepts as valid are shifted into keyboard-local space by the
     * key finder, using the offsets given in setKeyboard. Other values pass through unchanged.
     */
    public int getKeyX(int x) {
        return KeyCodeNames.isValidCoordinate(x) ? mKeyDetector.toLocalX(x) : x;
    }

    public int getKeyY(int y) {
        return KeyCodeNames.isValidCoordinate(y) ? mKeyDetector.toLocalY(y) : y;
    }

    public boolean isGestureActive() {
        return mGestureDetector.isActive();
    }

    /**
     * True while a more-keys panel is showing or while any pointer tracker is still tracking a
     * finger.
     */
    public boolean isAnyPreviewVisible() {
        if (isPreviewVisible()) {
            return true;
        }
        return PointerTracker.isAnyTracking();
    }

    public boolean isPreviewVisible() {
        return mPreviewPopup != null && mPreviewPopup.isShowing();
    }

    /**
     * Also true while the global TouchLock is locked. handleTouchEvent then returns false, so the
     * event is not consumed.
     */
    public boolean isTouchSuppressed() {
        return mSuppressTouch || TouchLock.isLocked();
    }

    @Override
    public void onShow() {
        super.onShow();
        if (mListener != null) {
            mListener.onShow();
        }
    }

    /**
     * With a trail controller, a gesture counts as pending while its trail is still drawing or
     * while it still holds points. Without one, the base class decides.
     */
    @Override
    protected boolean hasPendingGesture() {
        if (mGestureTrailController == null) {
            return super.hasPendingGesture();
        }
        return mGestureTrailController.isTrailing() || mGestureTrailController.getPendingPointCount() != 0;
    }

    @Override
    public void onHide() {
        super.onHide();
        if (mListener != null) {
            mListener.onHide();
        }
    }

    /**
     * Refreshes the window location and gives both overlays this view's geometry. Only the GL
     * overlay gets the low-end device flag, and the other always receives false. Callers run this
     * before drawing any preview so the overlays map key positions correctly.
     */
    protected void updatePreviewPlacers() {
        getLocationInWindow(mCoordinates);
        if (mGlPreviewPlacer != null) {
            mGlPreviewPlacer.setKeyboardViewGeometry(mCoordinates, getWidth(), getHeight(), getLeft(), getTop(),
                    DeviceInfo.isLowEndDevice());
        }
        if (mPreviewPlacer != null) {
            if (mUseLayerType) {
                mPreviewPlacer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            mPreviewPlacer.setKeyboardViewGeometry(mCoordinates, getWidth(), getHeight(), getLeft(), getTop(),
                    false);
        }
    }

    /**
     * The times are recorded first, so even suppressed events update them. Without a keyboard, or
     * while touch is suppressed, the method returns false and the event stays unconsumed.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        mLastTouchTime = System.currentTimeMillis();
        mLastEventTime = event.getEventTime();

        final KeyboardState keyboard = getKeyboard();
        if (keyboard == null || isTouchSuppressed()) {
            return false;
        }

        // getAction keeps the pointer index bits for pointer actions, so only the last finger's
        // ACTION_UP starts this timer, not ACTION_POINTER_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            TimeManager.getInstance().startUpHandleEvent();
        }

        // For ACTION_MOVE the action index is 0, so the id is that of the first pointer in the
        // event.
        final int index = event.getActionIndex();
        final int id = event.getPointerId(index);
        PointerTracker.getPointerTracker(id);

        // A pointer attached to a more-keys panel is never offered to the trail controller. When
        // the controller takes the event, all input is cancelled and a copy is sent to the
        // tracker. The original is then turned into ACTION_CANCEL after copying, so the copy keeps
        // the real action.
        if (mGestureTrailController != null && !PointerTracker.getPointerTracker(id).isAttachedToPanel()
                && mGestureTrailController.interceptTouchEvent(event)) {
            cancelAllInput();
            MotionEvent trailEvent = MotionEvent.obtain(event);
            event.setAction(MotionEvent.ACTION_CANCEL);
            handlePointerEvent(trailEvent);
            trailEvent.recycle();
            return true;
        }

        // The nearest key is found from the raw event coordinates and is forwarded with the event
        // to the theme manager, which is then asked to lay its views out.
        final Key key = mKeyDetector.findNearestKey((int) event.getX(), (int) event.getY());
        GLThemeManager.getInstance().forwardTouchEvent(getContext(), key, event);
        GLThemeManager.getInstance().layoutViews();

        // On the fallback path a second finger during a gesture cancels that gesture. The event is
        // consumed whatever the fallback does with it.
        if (mMultiTouchCompat != null) {
            if (event.getPointerCount() > 1 && mGestureDetector.isGestureInProgress()) {
                // multi fingers in gesture, cancel current gesture;
                mGestureDetector.cancelCurrentGesture();
            }

            mMultiTouchCompat.processMotionEvent(event, mKeyDetector);
            return true;
        }

        return handlePointerEvent(event);
    }

    /**
     * While a more-keys panel is showing and only one pointer is active, events from a pointer not
     * attached to the panel are consumed without reaching its tracker. Every other event goes to
     * the pointer's tracker with this view as listener, and the method always returns true.
     */
    public boolean handlePointerEvent(MotionEvent event) {
        final int index = event.getActionIndex();
        final int id = event.getPointerId(index);
        final PointerTracker tracker = PointerTracker.getPointerTracker(id);
        if (isPreviewVisible() && !tracker.isAttachedToPanel()
                && PointerTracker.getActivePointerCount() == 1) {
            return true;
        }

        // The emoji menu consumes the events of the pointer it tracks
        if (mEmojiMenu != null && mEmojiMenu.isTrackingPointer(id)) {
            tracker.processMotionEvent(event, mKeyDetector, this, null); // the tracker hands them to the menu
            return true;
        }

        tracker.processMotionEvent(event, mKeyDetector, this, null);
        return true;
    }

    /**
     * After the base dismissal, the listener's previews and both overlays are cleared. Each
     * overlay is checked for null because it may not be attached yet.
     */
    @Override
    public void dismissPreviews() {
        super.dismissPreviews();

        if (mListener != null) {
            mListener.dismissPreviews();
        }
        if (mGlPreviewPlacer != null) {
            mGlPreviewPlacer.dismissPreviews();
        }
        if (mPreviewPlacer != null) {
            mPreviewPlacer.clearPreviews();
        }
    }

    /**
     * Runs the base attach logic and finds the overlays. Unlike onAttachedToWindow, it does not
     * register this view or the action listener with PointerTracker.
     */
    protected void onAttachedWindowSetup() {
        super.onAttachedToWindow();
        attachPreviewPlacers();
    }

    /**
     * Hands the tracker to onLongPressKey, which returns early when there is no key, a panel is
     * showing or the emoji menu tracks this pointer, and then records a statistics event.
     */
    @Override
    public void onPointerDown(PointerTracker tracker) {
        onLongPressKey(tracker);

        StatisticManager2.onEvent(102003);
    }

    /**
     * Runs only the base detach. Unlike onDetachedFromWindow, it leaves PointerTracker's listeners
     * in place.
     */
    protected void onDetachedWindowCleanup() {
        super.onDetachedFromWindow();
    }

    /**
     * Cancels input and empties the cache before dropping the references. The more-keys container
     * is not rebuilt afterwards, while the emoji menu is inflated again on its next long press.
     */
    public void releaseResources() {
        resetKeyboardState();
        mListener = null;
        mGestureTrailController = null;
        mMoreKeysContainer = null;
        mEmojiMenu = null;
    }

    /**
     * Stops all pointers and previews, then drops every cached more-keys keyboard so that each one
     * is rebuilt on next use.
     */
    public void resetKeyboardState() {
        cancelAllInput();
        mMoreKeysCache.clear();
    }

    /**
     * Stops the animator "in" if it is running and starts "out" at the point that mirrors the
     * progress "in" had made. For example, if "in" was 40% done, the ratio is 0.6, and an "out" of
     * 300 ms jumps to 180 ms. If "in" was not running, "out" starts from 0.
     */
    private static void crossFadeAnimators(ObjectAnimator in, ObjectAnimator out) {
        if (in != null && out != null) {
            float ratio = 0;
            if (in.isStarted()) {
                in.cancel();
                ratio = 1 - in.getAnimatedFraction();
            }
            long outDuration = (long) (out.getDuration() * ratio);
            out.start();
            out.setCurrentPlayTime(outDuration);
        }
    }

    @Override
    public void onFadeIn() {
        // Stops a running fade-out and continues with the fade-in from the matching point.
        crossFadeAnimators(mFadeOutAnimator, mFadeInAnimator);
    }

    @Override
    public void onFadeOut() {
        crossFadeAnimators(mFadeInAnimator, mFadeOutAnimator);
    }

    public void clearThemeCache(@NonNull ThemeConfig theme) {
        theme.clearDrawableCache();
    }

    /**
     * The key-press animation (previewEnable) needs gestures enabled, the effect on, and either no
     * theme or a theme whose keyboard gesture_trail_effect is 0. The gesture-preview layer
     * (showTrial) needs gestures and the batch effect. The theme's own GL trail is switched off in
     * every case except one: gestures and effect are on while the theme sets a nonzero trail
     * effect.
     */
    public void applyGestureTrailSettings(boolean gestureEnable, boolean gestureEffect,
                                          boolean gestureBatchEffect) {
        ThemeConfig currentTheme = mTheme != null ? mTheme : ThemeManager.getInstance().getCurrentTheme();
        boolean previewEnable = gestureEnable && gestureEffect && (currentTheme == null || currentTheme.getInt("keyboard", "gesture_trail_effect") == 0);
        boolean showTrial = gestureEnable && gestureBatchEffect;
        PointerTracker.setGestureInputEnabled(gestureEnable);
        setPreviewEffects(previewEnable, showTrial);
        if (previewEnable || !gestureEnable || !gestureEffect) {
            GLThemeManager.getInstance().updateGestureTrail(false);
        }
    }

    /**
     * The listener and gesture detector hear about the new keyboard before the base stores it. The
     * key finder is then configured from getKeyboard(), so the base call has to come first. The
     * last key finder argument is 0 when the layout has a space key and the corner key is enabled,
     * and -1 otherwise.
     */
    @Override
    public void setKeyboard(KeyboardState metrics) {
        if (mListener != null) {
            mListener.onKeyboardChanged(metrics);
        }
        mGestureDetector.onKeyboardChanged();
        super.setKeyboard(metrics);
        boolean needMoreKeyLeftBottomCorner = getKeyboard().getKey(' ') != null && DictionaryUtils.isCornerKeyEnabled();
        // The offsets are the negated left and top padding plus the top offset, so that touch
        // points become keyboard coordinates. The trail controller below receives the same values.
        mKeyDetector.setKeyboard(metrics, -getPaddingLeft(), -getPaddingTop() + getTopOffset(),
                needMoreKeyLeftBottomCorner ? 0 : -1);
        // PointerTracker holds the key detector statically, so every tracker resolves keys through
        // this view's finder.
        PointerTracker.setKeyDetector(mKeyDetector);
        // Release cached more keys keyboards so that they are built again for this keyboard.
        mMoreKeysCache.clear();
        if (this.mGestureTrailController != null) {
            this.mGestureTrailController.setKeyboard(metrics, -this.getPaddingLeft(), -this.getPaddingTop() + this.getTopOffset());
        }
    }

    // Draws the red point at the top right corner of a key
    private void drawTouchDot(Canvas canvas, Key key) {
        // Only the first red point drawn after attach or resetForNewGesture reports the two
        // statistics events.
        if (mPendingFirstDraw) {
            mPendingFirstDraw = false;
            StatisticManager2.onEvent(102002);
            StatisticManager2.sendEvent(200197, key.getKey());
        }
        // The x position uses only the key's width, so the canvas is in key-local coordinates. For
        // a 100 px key with a 12 px offset, the center is at (88, 12).
        canvas.drawCircle(key.getWidth() - mDotOffset, mDotOffset, mDotRadius, mDotPaint);
    }

    @Override
    protected void drawKey(Key key, Canvas canvas, Paint paint, KeyDrawParams params) {
        super.drawKey(key, canvas, paint, params);
        if (key == null) {
            return;
        }
        // mDrawRedPoint gates only the red point. The key itself is always drawn by the base
        // class.
        if (!mDrawRedPoint) {
            return;
        }

        // A red point needs the key's own flag, its visibility for this context, and the red-point
        // manager reporting normal input.
        if (key.hasRedPoint() && key.isRedPointVisible(getContext()) && RedPointManager.getInstance().isNormalInput()) {
            drawTouchDot(canvas, key);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mEmojiMenu != null) {
            final int keyboardWidth = KeyboardSizeManager.getLastKeyboardWidth(AppContext.getContext());
            final int keyboardHeight = KeyboardSizeManager.getSizedInputHeight(AppContext.getContext());
            GLFrameLayout.LayoutParams emojiLayoutParams = (GLFrameLayout.LayoutParams) mEmojiMenu.getLayoutParams();
            emojiLayoutParams.height = keyboardHeight;
            emojiLayoutParams.width = keyboardWidth;
            mEmojiMenu.relayout();
        }
        mDrawingPreviewController.release();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false during a demo gesture, so real touches are not consumed while synthetic
        // ones are being injected.
        if (mIgnoreTouch) {
            return false;
        }

        return handleTouchEvent(event);
    }

    /**
     * Stores the listener for long-press commits and more-keys panels, and installs it as
     * PointerTracker's static action listener. onAttachedToWindow installs it again, and
     * onDetachedFromWindow replaces it with EMPTY.
     */
    public void setPreviewTheme(CandidateActionListener drawingConfig) {
        mDrawingConfig = drawingConfig;
        PointerTracker.setActionListener(drawingConfig);
    }

    private void showMoreKeysPanel(Key key, final PointerTracker tracker) {
        // Returns without showing anything when the key has no more keys.
        KeyboardTouchHandler moreKeysKeyboardView = createMoreKeysView(key, getContext());
        if (moreKeysKeyboardView == null) {
            return;
        }
        final int[] centerCoords = CoordinateUtils.createLocationArray();
        tracker.getLastCoordinates(centerCoords);
        // Centering on the finger is allowed only when no key preview popup applies, meaning the
        // style's preview is hidden or the key has no preview.
        final boolean hasPopup = mPreviewStyle.isVisible() && !key.noKeyPreview();
        int keyX = key.getX();
        int keyWidth = key.getWidth();
        int screenWidth = DisplayUtils.getScreenWidth();

        // Shift the panel away from a screen edge that is closer than one key width
        int offsetX = 0;
        // A key that is closer to a screen edge than its own width pushes the panel inward. A key
        // at x=20 with width 90 shifts right by key_preview_offset_x. On a 1080 px screen, a key
        // at x=990 with width 90 leaves 0 px to spare, so it shifts left by the same amount.
        if (keyX < keyWidth) {
            offsetX = (int) getContext().getResources().getDimension(R.dimen.key_preview_offset_x);
        } else if (screenWidth - keyX - keyWidth < keyWidth) {
            offsetX = 0 - (int) getContext().getResources().getDimension(R.dimen.key_preview_offset_x);
        }

        final int x = (mShowMoreKeysAtTouchedPoint && !hasPopup)
                ? CoordinateUtils.getX(centerCoords) :
                (key.getX() + key.getWidth() / 2 + offsetX);
        // The panel's y position is the key's top plus the preview style's vertical offset.
        final int y = key.getY() + mPreviewStyle.getOffsetY();
        moreKeysKeyboardView.showPreviewAt(this, this, x, y, mDrawingConfig);
        // Telling the tracker about the panel makes its later events work against the panel. The
        // key's preview is then shown without animation.
        tracker.onShowMoreKeysPanel(moreKeysKeyboardView);
        showKeyPreviewForKey(key, false);
    }

    /**
     * The listener must be non-null, because it is dereferenced right away to receive the host
     * view.
     */
    public void setKeyboardActionListener(CandidateActionListener listener) {
        mListener = listener;
        listener.setHostView(getHostView());
        // The pointer trackers send the keys' codes to the view's tracker listener.
        setPreviewTheme(listener);
    }

    @Override
    public void onLongPressChanged(PointerTracker tracker, boolean longPressing) {
        // Refreshes the overlays first. The layer helper only learns about a long press when it
        // starts, while the animation helper hears about both the start and the end.
        updatePreviewPlacers();
        if (longPressing) {
            mPreviewLayerHelper.updateTracker(tracker);
        }
        mAnimationHelper.updateTracker(tracker);
    }

    @Override
    public void onLongPressKeyTracker(PointerTracker tracker) {
        // Refreshes the overlays, then hands the tracker to the ripple helper so it can draw on
        // the long-pressed key.
        updatePreviewPlacers();
        mRippleHelper.updateTracker(tracker);
    }

    @Override
    public void onRowChanged(KeyPosition row, boolean show) {
        // Refreshes the overlays, then tells the layer helper to show or hide that row.
        updatePreviewPlacers();
        mPreviewLayerHelper.updateRow(row, show);
    }

    @Override
    public void onGestureCancel() {
        mRippleHelper.cancel();
    }

    @Override
    public void onKeyboardCancelled() {
        // PointerTracker keeps its trackers statically, so this cancels every pointer and not only
        // the ones on this view.
        PointerTracker.cancelAll();
    }

    /**
     * The order is: gesture detector, timer messages, tracker reset, then the flush.
     * onTrackerReset cancels timer messages, and flushPreviewAnimation then posts a new dismissal,
     * so one dismiss message is still pending for mPreviewLingerTimeout ms. The ripple is
     * cancelled and the trackers are cancelled and then released.
     */
    public void cancelAllInput() {
        mGestureDetector.cancelAll();
        mKeyPreviewTimer.cancelAllMessages();
        onTrackerReset();
        flushPreviewAnimation();
        onGestureCancel();
        PointerTracker.cancelAll();
        PointerTracker.releaseAll();
    }

    public void clearGestureState() {
        mGestureDetector.clearState();
    }

    @Override
    public void onTrackerReset() {
        // a preview still waiting for its delay is not shown once the last finger is up
        mKeyPreviewTimer.cancelAllMessages();
        // Dismisses every key preview drawn by the preview manager, clears the GL preview state
        // and resets PointerTracker's gesture state.
        mDrawingPreviewController.dismissAll();
        mGlPreviewHelper.clear();
        PointerTracker.resetGestureState();
    }

    /**
     * Reads whether the delete tracker counted a single delete before the long-press delete runs,
     * then reloads the session's settings. The blocker is shown when its setting is on, or when it
     * is available and the feature is enabled. With no session, deleteOne stays false.
     */
    private void handleKeyReleaseAction(final InputSession session) {
        boolean deleteOne = false;
        if (session != null) {
            InputLogic logic = session.getInputLogic();
            if (logic != null) {
                deleteOne = logic.getDeleteTracker().isSingleDelete();
                logic.onLongPressDelete();
                StatisticManager2.onEvent(210060);
            }
            session.getSettingsHolder().reload();
        }
        if (BlockerSettings.isEnabled(getContext())
                || (GestureBlocker.getInstance().isAvailable() && FeatureConfig.isBlockerEnabled())) {
            GestureBlocker.getInstance().show(null, deleteOne, 1);
        }
    }

    @Override
    public void onKeyboardAttached(KeyboardTouchHandler popup) {
        // Refreshes the overlays and attaches the GL overlay to the popup, which gets null if the
        // view is not attached yet. Storing the popup lets isPreviewVisible and dismissMoreKeys
        // see it.
        updatePreviewPlacers();
        popup.attachOverlay(mGlPreviewPlacer);
        mPreviewPopup = popup;
    }

    @Override
    public void onLongPressKey(PointerTracker tracker) {
        Key key = tracker.getKey();
        if (key == null) {
            return;
        }
        if (isPreviewVisible()) {
            return;
        }
        if (mEmojiMenu != null && mEmojiMenu.isTrackingPointer(tracker.mPointerId)) {
            return;
        }

        final CandidateActionListener drawingConfig = mDrawingConfig;
        final InputSession session = InputManager.getInstance().getCurrentSession();
        // While the input lock is held, a long press on delete does nothing. Otherwise the delete
        // handling runs at once when the pending-action state is skipped or the blocker is not
        // blocking. When the blocker is blocking, it is queued on the session's suggestion lock,
        // and without a session only onLongPressed runs.
        if (key.isDelete()) {
            if (InputLock.getInstance().isLocked()) {
                return;
            }
            tracker.onLongPressed();
            StatisticManager2.onEvent(100580);
            if (PendingActionState.isSkipped() || !GestureBlocker.getInstance().isBlocking()) {
                handleKeyReleaseAction(session);
            } else if (session != null) {
                SuggestionLock lock = session.suggestionLock;
                if (lock != null) {
                    // The queued action runs the delete handling only when it completes. Start and
                    // cancel do nothing.
                    lock.post(new PendingAction(session, new PendingAction.Listener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onComplete() {
                            handleKeyReleaseAction(session);
                        }
                    }, PendingAction.DEFAULT_TYPE));
                }
            }
        } else if ((key.getCode() == Key.CODE_ENTER || key.getCode() == -12) && EmojiMenuConfig.isEnabled() && !EmojiMenuConfig.isDismissed()) {
            if (mEmojiMenu == null) {
                // The first use inflates the menu, sizes it to the keyboard and adds it to the
                // container's top layer.
                mEmojiMenu = (TouchDelegate) GLView.inflate(getContext(), R.layout.emoji_menu, null);
                int width = KeyboardSizeManager.getLastKeyboardWidth(AppContext.getContext());
                int height = KeyboardSizeManager.getSizedInputHeight(AppContext.getContext());
                GLFrameLayout.LayoutParams params = new GLFrameLayout.LayoutParams(width, height);
                mEmojiMenu.setLayoutParams(params);
                InputManager.getInstance().addView(
                        mEmojiMenu,
                        InputManager.getInstance().getContainer(),
                        0,
                        InputLayout.getTopLayer());
                mEmojiMenu.startTracking(tracker);
            } else {
                // An existing menu is detached from its parent first so that it can be added again
                // on top.
                ViewUtils2.removeFromParent(mEmojiMenu);
                InputManager.getInstance().addView(
                        mEmojiMenu,
                        InputManager.getInstance().getContainer(),
                        0,
                        InputLayout.getTopLayer());
                // From now on the menu tracks this pointer, and handlePointerEvent and
                // onLongPressKey both check for that.
                mEmojiMenu.startTracking(tracker);
            }
            return;
        } else if (key.hasSingleMoreKey()) {
            // A key with exactly one more key commits it directly as press, code input at (-1, -1)
            // and release through the action listener, without showing a panel.
            final int code = key.getMoreKeys()[0].code;
            tracker.onLongPressed();
            drawingConfig.onPressKey(code, 0, true);
            drawingConfig.onCodeInput(code, -1, -1, false);
            drawingConfig.onReleaseKey(code, false);
            return;
        }

        KeyboardTracker.startTiming("event_show_more_keyboard");
        showMoreKeysPanel(key, tracker);
    }

    @Override
    public void onKeyPress(Key key) {
        showKeyPreviewForKey(key, true);
    }

    /**
     * Returns null when the key has no more keys. Each key's keyboard is built once and cached.
     * The light theme is used when the current theme id is "white" and the layout is adaptive.
     */
    private KeyboardTouchHandler createMoreKeysView(Key key, Context context) {
        if (key.getMoreKeys() == null) {
            return null;
        }

        KeyboardState moreKeysPanel = mMoreKeysCache.get(key);
        if (moreKeysPanel == null) {
            MoreKeysKeyboard.MoreKeysKeyboardBuilder builder = new MoreKeysKeyboard.MoreKeysKeyboardBuilder(context, key, getKeyboard(), getMoreKeysPanelStyle(key));
            builder.setLightTheme(TextUtils.equals(ThemeManager.getInstance().getCurrentThemeId(), "white") && KeyboardSizeManager.isLayoutAdaptive());
            MoreKeysKeyboard keyboard = builder.build();
            moreKeysPanel = keyboard;
            // A builder result of null is still stored. Since get then returns null again, the
            // next call rebuilds it.
            if (moreKeysPanel != null) {
                keyboard.setParentKey(key);
            }
            mMoreKeysCache.put(key, moreKeysPanel);
        }

        // The one panel view inside the shared container is re-pointed at this key's keyboard on
        // every call.
        final MoreKeysKeyboardView moreKeysPanelView = (MoreKeysKeyboardView) mMoreKeysContainer.findViewById(R.id.more_keys_keyboard_view);
        // Without a theme, the panel keeps whatever background it had.
        if (getTheme() != null) {
            moreKeysPanelView.setBackgroundDrawable(getTheme().getDrawable("keyboard", "more_pannel_background"));
        }
        moreKeysPanelView.setKeyboard(moreKeysPanel);
        mMoreKeysContainer.measure(GLViewGroup.LayoutParams.WRAP_CONTENT, GLViewGroup.LayoutParams.WRAP_CONTENT);
        return moreKeysPanelView;
    }

    @Override
    public void onKeyHighlight(final Key key) {
        // The listener can be null after releaseResources, so the call is guarded.
        if (mListener != null) {
            mListener.onKeyHighlight(key);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Once the overlays are found, this view becomes PointerTracker's tracker listener and the
        // action listener is installed again. The first-draw flag is also set for the red point
        // statistics.
        super.onAttachedToWindow();
        PointerTracker.setActionListener(mDrawingConfig);
        attachPreviewPlacers();
        PointerTracker.setTrackerListener(this);
        mPendingFirstDraw = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // While the view is detached, the trackers send codes to EMPTY and make no tracker
        // callbacks.
        super.onDetachedFromWindow();
        PointerTracker.setActionListener(CandidateActionListener.EMPTY);
        PointerTracker.setTrackerListener(null);
    }

    public void showKeyPreviewForKey(Key key, boolean withAnimation) {
        mDrawingPreviewController.showKeyPreview(key, withAnimation);
    }

    @Override
    public void showPreview(final Key key) {
        if (key == null) {
            return;
        }
        if (getKeyboard() == null) {
            return;
        }
        if (!mPreviewStyle.isVisible()) {
            return;
        }
        if (key.noKeyPreview()
                || !mShowKeyPreview
                ) {
            return;
        }
        // On API level 21 and above, the preview is drawn at once. On older levels the same work
        // is posted to the static handler and runs later, checking the theme again at that point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updatePreviewPlacers();
            if (getTheme() != null) {
                mDrawingPreviewController.showPreview(key, getTheme(), mDrawParams, getWidth(), mCoordinates, mGlPreviewPlacer, true);
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updatePreviewPlacers();
                    if (getTheme() != null) {
                        mDrawingPreviewController.showPreview(key, getTheme(), mDrawParams, getWidth(), mCoordinates, mGlPreviewPlacer, true);
                    }
                }
            });
        }
    }

    @Override
    public void dismissMoreKeys() {
        if (!isPreviewVisible()) {
            return;
        }
        mPreviewPopup.dismiss();
        mPreviewPopup = null;
    }

    public void flushPreviewAnimation() {
        // Posts a preview dismissal after the gesture linger timeout read from the style, which
        // defaults to 0.
        updatePreviewPlacers();
        mKeyPreviewTimer.postDismissPreview(mPreviewLingerTimeout);
    }

    /**
     * The flag takes effect on the next updatePreviewPlacers call.
     */
    public void setUseLayerType(boolean useHardware) {
        mUseLayerType = useHardware;
    }

    public void resetForNewGesture() {
        // Rearms the first-draw statistics and clears any panel and preview.
        mPendingFirstDraw = true;
        dismissMoreKeys();
        dismissPreviews();
    }

    @Override
    public void onPreviewDelayed(final Key key) {
        // Software-rendered views wait the style's linger timeout before showing the preview, and
        // hardware-accelerated views wait a fixed 50 ms.
        if (!isHardwareAccelerated()) {
            mKeyPreviewTimer.postShowKeyPreview(mPreviewStyle.getLingerTimeout(), key);
            return;
        }
        mKeyPreviewTimer.postShowKeyPreview(50L, key);
    }

    public KeyPreviewStyle getPreviewStyle() {
        return mPreviewStyle;
    }

    public void setPreviewEffects(boolean keyPreviews, boolean gesturePreview) {
        // keyPreviews drives the animation helper and gesturePreview drives the layer helper.
        this.mPreviewLayerHelper.setEnabled(gesturePreview);
        this.mAnimationHelper.setEnabled(keyPreviews);
    }

    public void setGestureTrailParams(boolean showTrail, float trailColor, float trailMaxWidth, int trailMinSpeed, float trailMinWidth, float trailSpeedFactor, int gestureTrailFadeoutDuration) {
        this.mPreviewStyle.configure(showTrail, trailColor, trailMaxWidth, trailMinSpeed, trailMinWidth, trailSpeedFactor, gestureTrailFadeoutDuration);
    }

    public void setKeyPreviewAnimation(boolean keyPreviewAnimation, int keypressScaleDuration) {
        mPreviewStyle.configureLinger(keyPreviewAnimation, keypressScaleDuration);
    }

    /**
     * Picks count keys uniformly at random, possibly repeating a key, and schedules one tap every
     * 300 ms starting at once. For example, count 3 gives taps at 0, 300 and 600 ms. Each tap is a
     * down and an up at the key's center, sent only to the theme manager with a null key, not to
     * the pointer trackers.
     */
    public void simulateRandomKeyTaps(int count) {
        KeyboardState keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        List<Key> keys = keyboard.getKeys();
        if (keys == null) {
            return;
        }

        final Random random = new Random();
        long timeLapse = 0;
        for (int i = 0; i < count; i++) {

            final long postTime = timeLapse;
            final Key key = keys.get(random.nextInt(keys.size()));
            if (key == null) {
                continue;
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The keyboard is checked again when each tap runs, because it may have
                    // changed after the tap was posted.
                    if (getKeyboard() != null) {
                        MotionEvent downEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                                key.getX() + key.getWidth() / 2, key.getY() + key.getHeight() / 2, 0);
                        MotionEvent upEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                                key.getX() + key.getWidth() / 2, key.getY() + key.getHeight() / 2, 0);

                        GLThemeManager.getInstance().layoutViews();
                        GLThemeManager.getInstance().forwardTouchEvent(getContext(), null, downEvent);
                        GLThemeManager.getInstance().forwardTouchEvent(getContext(), null, upEvent);
                    }
                }
            }, postTime);
            timeLapse += 300;
        }
    }

    public void setKeyPreviewEnabled(boolean keyPreviewEnabled) {
        mShowKeyPreview = keyPreviewEnabled;
    }

    public void setRedPointEnabled(boolean redPointEnabled) {
        this.mDrawRedPoint = redPointEnabled;
    }

    // for demo gesture
    public void playDemoGesture() {
        // Calls less than 700 ms apart are ignored.
        long eventTime = SystemClock.uptimeMillis();
        if (eventTime - mLastGestureTime < 700) {
            return;
        }

        // disable key preview animation
        setKeyPreviewAnimation(false, 300);

        mLastGestureTime = eventTime;

        Path path = new Path();
        final int screenWidth = getWidth();
        final int screenHeight = getHeight();
        // The curve starts at one twelfth of the width at mid height and ends at eleven twelfths,
        // 10 px from the top. Its control points lie 100 px either side of the center, one eighth
        // of the height above the top and below the bottom. For a 1200 by 800 view this gives a
        // start of (100,400), controls (500,-100) and (700,900), and an end of (1100,10).
        final int x1 = screenWidth / 12;
        final int y1 = screenHeight / 2;
        final int x2 = screenWidth - x1;
        final int x2p = screenWidth / 2;
        final int x1p = x2p - 100;
        final int y1p = -screenHeight / 8;
        final int x2pp = x2p + 100;
        final int y2p = screenHeight * 9 / 8;

        // disable key press touch event
        mIgnoreTouch = true;
        // send down event
        long timeLapse = eventTime;
        // The down event goes straight to handleTouchEvent, which does not read mIgnoreTouch, and
        // the gesture state is reset right after it.
        MotionEvent downEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x1, y1, 0);
        handleTouchEvent(downEvent);
        PointerTracker.resetGestureState();
        downEvent.recycle();

        path.moveTo(x1, y1);
        path.cubicTo(x1p, y1p, x2pp, y2p, x2, 10);

        // Sample the curve at evenly spaced points and post a move event for each of them
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float pathLength = pathMeasure.getLength();
        float[] data = new float[2];

        // The loop samples 31 points (i runs from 0 to 30) at equal arc lengths and posts them 20
        // ms apart, from 0 to 600 ms. The event time of each sample moves forward 20 ms from the
        // down time.
        int trailCount = 30;
        long moveLapse = 20;

        for (int i = 0; i <= trailCount; i++) {
            float stopD = (float) i / trailCount * pathLength;
            pathMeasure.getPosTan(stopD, data, null);
            // trail point
            TrailPointRunnable runnable = new TrailPointRunnable(data[0], data[1], eventTime, timeLapse);
            MainHandler.postDelayed(runnable, i * moveLapse);
            timeLapse += moveLapse;
        }

        // send up event in the end
        final long touchEventTime = eventTime;
        // The up event's time is the down time plus 31 × 20 = 620 ms. Its runnable is posted at
        // 600 ms and also lets real touches through again.
        final long touchTime = timeLapse;
        final int touchX = x2;
        MainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MotionEvent upEvent = MotionEvent.obtain(touchEventTime, touchTime, MotionEvent.ACTION_UP, touchX, 10, 0);
                handleTouchEvent(upEvent);

                // enable key press
                mIgnoreTouch = false;

                setKeyPreviewAnimation(true, 300);
            }
        }, 600);
    }

    /**
     * Carries one sampled point. Every move shares the demo's down time, so the tracker sees a
     * single continuous gesture.
     */
    class TrailPointRunnable implements Runnable {

        float pointX;
        float pointY;
        long downTime;
        long eventTime;

        public TrailPointRunnable(float x, float y, long downTime, long eventTime) {
            this.pointX = x;
            this.pointY = y;
            this.downTime = downTime;
            this.eventTime = eventTime;
        }

        @Override
        public void run() {
            // Each synthetic move goes through handleTouchEvent like a real one, and is recycled
            // once it has been handled.
            MotionEvent event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, pointX, pointY, 0);
            handleTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * The GL overlay is looked up again under the root on each call and shared with three helpers.
     * Without a root they keep their earlier placer.
     */
    private void attachPreviewPlacers() {
        GLView root = getRootView();
        if (root == null) {
            Log.w("MainKeyboardView", "Cannot find root view");
        } else {
            mGlPreviewPlacer = (GLDrawingPreviewPlacerView) root.findViewById(R.id.view_overlay);
            mAnimationHelper.setPreviewPlacer(mGlPreviewPlacer);
            mRippleHelper.setPreviewPlacer(mGlPreviewPlacer);
            mGlPreviewHelper.setPreviewPlacer(mGlPreviewPlacer);
        }
        // The non-GL overlay is looked up only when none has been set. If the input view's root is
        // missing, the method returns before the layer helper is updated.
        if (mPreviewPlacer == null) {
            View lib = InputViewSwitcher.getInstance().getInputView().getRootView();
            if (lib == null) {
                Log.w("MainKeyboardView", "Cannot find root view normal");
                return;
            }
            mPreviewPlacer = (DrawingPreviewPlacerView) lib.findViewById(R.id.drawing_view);
        }

        mPreviewLayerHelper.setPreviewPlacer(mPreviewPlacer);
    }

    /**
     * If this is called before attach, attachPreviewPlacers keeps this overlay and does not look
     * one up.
     */
    public void setDrawingPreviewPlacer(DrawingPreviewPlacerView preViewPlacer) {
        this.mPreviewPlacer = preViewPlacer;
    }

    public void setGestureSupportEnabled(boolean gestureSupportEnabled) {
        PointerTracker.setGestureHandlingEnabled(gestureSupportEnabled);
    }

    public void setRippleEnabled(boolean rippleEnabled) {
        // Only the ripple helper's enabled state changes; the other helpers keep theirs.
        mRippleHelper.setEnabled(rippleEnabled);
    }

    public EmojiSupport getEmojiSupport() {
        return null;
    }

    public void refreshPreviewLayout() {
        // Releases the key preview controller so its layout is rebuilt on the next preview.
        mDrawingPreviewController.release();
    }

    public void resetGestureDetector() {
        mGestureDetector.reset();
    }

    @Override
    public void setTheme(@NonNull ThemeConfig theme) {
        // The helpers receive the theme before the base class does, and each is checked for null
        // first.
        if (mAnimationHelper != null) {
            mAnimationHelper.setTheme(theme);
        }
        if (mPreviewLayerHelper != null) {
            mPreviewLayerHelper.setTheme(theme);
        }
        if (mRippleHelper != null) {
            mRippleHelper.setTheme(theme);
        }
        super.setTheme(theme);
        // Built-in themes clear their drawable cache and read key_preview. An empty or missing
        // value leaves previews on, and anything else goes through Boolean.valueOf, so only "true"
        // in any letter case turns them on while "yes" turns them off.
        if (!theme.isCustom()) {
            clearThemeCache(theme);
            String value = theme.getString("keyboard", "key_preview");
            setKeyPreviewEnabled(!TextUtils.isEmpty(value) ? Boolean.valueOf(value).booleanValue() : true);
        }
        InputLogic inputLogic = null;
        InputSession currentSession = InputManager.getInstance().getCurrentSession();
        InputSettings inputSettings = null;
        boolean gestureEnabled = false;
        // Gestures count as enabled only when the session's settings allow them and the editor
        // does not block them. Without settings, the trail settings are left as they were.
        if (!(currentSession == null || currentSession.getSettingsHolder() == null)) {
            inputSettings = currentSession.getSettingsHolder().getSettings();
            inputLogic = currentSession.getInputLogic();
            if (inputSettings != null) {
                gestureEnabled = inputSettings.gestureInputEnabled;
            }
        }
        if (!(inputLogic == null || inputLogic.getEditorState() == null)) {
            gestureEnabled = gestureEnabled && !inputLogic.getEditorState().isGestureBlocked();
        }
        if (inputSettings != null) {
            applyGestureTrailSettings(gestureEnabled, inputSettings.gesturePreviewTrail, inputSettings.gestureFloatingPreview);
        }
    }

    @Override
    public void onThemeChanged(ThemeConfig theme) {
        // This compares references before super.onThemeChanged runs, so draw timing only starts
        // when a different ThemeConfig instance arrives.
        boolean changed = mTheme != theme;
        // This measures the base theme change and the trail controller update. onDraw then adds
        // the draw's own time, reports the total and resets it.
        mTimingDraw = changed;
        long time = changed ? SystemClock.elapsedRealtime() : 0L;
        super.onThemeChanged(theme);
        if (mGestureTrailController != null) {
            mGestureTrailController.setTheme(theme);
        }
        if (mTimingDraw) {
            mDrawTimeTotal += SystemClock.elapsedRealtime() - time;
        }
        // The key preview layout is rebuilt for the new theme, whether or not the instance
        // changed.
        refreshPreviewLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A NumberKeyboard skips the lifecycle tracking events.
        boolean numberKeyboard = this instanceof NumberKeyboard;
        if (!numberKeyboard) {
            ImeLifecycleTracker.beginEvent("ime_lifecycle_KeyboardView_onDraw");
        }
        long time = 0;
        if (mTimingDraw) {
            time = SystemClock.elapsedRealtime();
        }
        super.onDraw(canvas);
        // The gesture trail is drawn over the keys after the base draw.
        if (mGestureTrailController != null) {
            mGestureTrailController.prepareDraw();
            mGestureTrailController.draw(canvas);
        }
        if (mTimingDraw) {
            mDrawTimeTotal += SystemClock.elapsedRealtime() - time;
            // Reports the total rounded to whole seconds. For example, 1499 ms gives 1.499, which
            // rounds to "1".
            StatisticManager2.sendEvent(200368, "" + Math.round(((float) mDrawTimeTotal) / 1000.0f));
            mTimingDraw = false;
            mDrawTimeTotal = 0;
        }

        // The keyboard draw timing is ended for every keyboard except a more-keys panel.
        if (!(getKeyboard() instanceof MoreKeysKeyboard)) {
            KeyboardTracker.endTiming("event_draw_total_keyboard");
        }

        if (!numberKeyboard) {
            // The startup monitor is told that the cool start finished only while it is running.
            if (StartupMonitor.getInstance().isRunning()) {
                StartupMonitor.getInstance().notifyEvent(StartupMonitor.Event.ON_COOL_START_FINISHED);
            }

            ImeLifecycleTracker.endEvent("ime_lifecycle_KeyboardView_onDraw");
            ImeLifecycleTracker.endEvent("ime_lifecycle_Keyboard_total_draw");
            ImeLifecycleTracker.endEvent("ime_lifecycle_warm_start");
            ImeLifecycleTracker.endEvent("ime_lifecycle_cool_start");
        }
    }

    // ---- members the IME, the input view switcher and the skin preview call ----

    /**
     * Set when the language was just switched (the languages panel): the space key's language
     * shows at full strength until two seconds after the last draw.
     */
    public boolean fixedLayout;
    /**
     * Clears the flag and redraws, so the label goes back to the base alpha.
     */
    private final Runnable mEndLanguageFlash = new Runnable() {
        @Override
        public void run() {
            fixedLayout = false;
            invalidateAllKeys();
        }
    };

    @Override
    protected int getLanguageLabelAlpha() {
        // removeCallbacks keeps only one end pending. Each call pushes the end back 2000 ms and
        // returns full alpha, 255.
        if (!fixedLayout) {
            return super.getLanguageLabelAlpha();
        }
        removeCallbacks(mEndLanguageFlash);
        postDelayed(mEndLanguageFlash, 2000);
        return 255;
    }
    private KeyboardContainer mKeyboardContainer;
    private SuggestedWords mSuggestedWords;
    private boolean mSuggestionsEnabled;
    private boolean mPreviewMode;
    private int mImeAction;
    private int mImeOptions;
    private int mInputMode;
    private boolean mShowCandidates;
    private int mCandidateMode;
    private int mCandidateLimit;

    public void setKeyboardContainer(KeyboardContainer container) {
        // Stored for setBackgroundMode. Until a container is set, that call does nothing.
        mKeyboardContainer = container;
    }

    /** The suggestions shown with this keyboard, and whether the editor takes them. */
    public void setSuggestedWords(SuggestedWords words, boolean enabled) {
        mSuggestedWords = words;
        mSuggestionsEnabled = enabled;
    }

    /** Draws every key again. */
    public void refreshKeys() {
        invalidateAllKeys();
    }

    /** Lays the keyboard out again, for example after the font size changed. */
    public void reloadKeyboard() {
        // Runs the current keyboard through setKeyboard again, which reconfigures the key finder
        // and the trail controller and empties the more-keys cache, before laying out and
        // redrawing.
        refreshPreviewLayout();
        if (getKeyboard() != null) {
            setKeyboard(getKeyboard());
        }
        requestLayout();
        invalidateAllKeys();
    }

    /** Applies the current theme again and redraws. */
    public void refreshKeyboard() {
        // setTheme also recomputes the preview flag and the gesture trail settings from the
        // current session.
        if (mTheme != null) {
            setTheme(mTheme);
        }
        invalidateAllKeys();
    }

    /** Turns the key preview popups on or off. */
    public void setPopupEnabled(boolean enabled) {
        setKeyPreviewEnabled(enabled);
    }

    /** A preview keyboard (the skin screens) sends its keys to its own listener, not the editor. */
    public void setPreviewMode(boolean previewMode) {
        mPreviewMode = previewMode;
    }

    /**
     * INVISIBLE keeps the view's layout space. The listener is notified through onShow and onHide.
     */
    public void setVisibleState(boolean visible) {
        setVisibility(visible ? GLView.VISIBLE : GLView.INVISIBLE);
        if (visible) {
            onShow();
        } else {
            onHide();
        }
    }

    /** Draws the keys of the current keyboard with the current theme. */
    public void prepareKeys() {
        invalidateAllKeys();
    }

    /** The keys' presses go to the listener, which plays their sounds. */
    public void setKeySoundListener(KeyboardSoundListener listener) {
        // Goes through setPreviewTheme, so this listener replaces the trackers' action listener,
        // including one set by setKeyboardActionListener, while mListener stays as it was.
        setPreviewTheme(listener);
    }

    /** Mode 1 leaves the keyboard background to the device; other modes let the container draw it. */
    public void setBackgroundMode(int mode) {
        // Without a container, nothing changes.
        if (mKeyboardContainer != null) {
            mKeyboardContainer.setDrawBackground(mode != 1);
        }
    }

    /** Key sounds are off while the ringer is silent or vibrating. */
    public boolean isKeySoundDisabled() {
        // A missing audio service also counts as disabled.
        final AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        return audio == null || audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public KeyboardState getKeyboardState() {
        return getKeyboard();
    }

    /** The editor's action (IME_ACTION_*) and its other IME option flags. */
    public void setEditorAction(int imeAction, int imeOptions) {
        mImeAction = imeAction;
        mImeOptions = imeOptions;
    }

    /** The keyboard mode of the editor (KeyboardLayoutSet.Builder.getKeyboardMode). */
    public void setInputMode(int inputMode) {
        mInputMode = inputMode;
    }

    /** Whether the candidate bar shows, its mode (0 for a password editor) and its word limit. */
    public void setCandidateOptions(boolean showCandidates, int candidateMode, int candidateLimit) {
        mShowCandidates = showCandidates;
        mCandidateMode = candidateMode;
        mCandidateLimit = candidateLimit;
    }
}
