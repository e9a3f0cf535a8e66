package com.android.inputmethod.keyboard;

import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.inputmethod.latin.utils.CoordinateUtils;

import app.keyboard.action.CandidateActionListener;
import app.ui.color.BaseRelativeLayout;
import app.keyboard.action.KeyFinder;
import preview.GestureHandler;

/**
 * Follows one pointer (finger) over the keyboard: the key under it on down, the key it slides
 * to, and the key it is lifted from. The key's code goes to the action listener as press, input
 * and release; a long press goes to the tracker listener (the keyboard view), which may open the
 * more-keys panel; the tracker then sends its moves and its release to that panel.
 */
public class PointerTracker {

    /** The keyboard view's side of the trackers: previews and long presses. */
    public interface TrackerListener {
        /** The long-press time ran out on the tracker's key. */
        void onPointerDown(PointerTracker tracker);

        void onLongPressKey(PointerTracker tracker);

        /** The tracker's long press started (true) or ended (false). */
        void onLongPressChanged(PointerTracker tracker, boolean longPressing);

        /** The tracker's long press opened a panel that now tracks it. */
        void onLongPressKeyTracker(PointerTracker tracker);

        /** A key was touched down: show the preview it already has. */
        void onKeyPress(Key key);

        /** The pointer slid onto another key. */
        void onKeyHighlight(Key key);

        /** A key was pressed or slid onto: place and show its preview after the preview delay. */
        void onPreviewDelayed(Key key);

        /** The last pointer went up or was cancelled. */
        void onTrackerReset();

        /** A row of keys (the number row) was shown or hidden. */
        void onRowChanged(keypreview.KeyPosition row, boolean show);
    }

    private static final SparseArray<PointerTracker> sTrackers = new SparseArray<>();
    private static CandidateActionListener sListener = CandidateActionListener.EMPTY;
    private static TrackerListener sTrackerListener;
    private static KeyFinder sKeyDetector;
    private static GestureHandler sTimer;
    private static int sLongPressTimeout = 400;
    private static boolean sGestureHandlingEnabled;
    private static boolean sGestureInputEnabled;

    public final int mPointerId;
    private KeyFinder mKeyDetector;
    private Key mCurrentKey;
    private boolean mIsDown;
    private boolean mLongPressed;
    private KeyboardTouchHandler mMoreKeysPanel;
    /** The panel this pointer was handed to (the emoji menu): it gets the moves and the release. */
    private BaseRelativeLayout mAttachedView;
    private final int[] mLastCoordinates = CoordinateUtils.createLocationArray();
    private long mLastEventTime;

    private PointerTracker(int id) {
        mPointerId = id;
    }

    /**
     * The timer runs the long-press waits; the keyboard view's attributes hold no long-press
     * timeout, so the system's is used.
     */
    public static void init(TypedArray mainKeyboardViewAttrs, GestureHandler timer) {
        sTimer = timer;
        sLongPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public static PointerTracker getPointerTracker(int id) {
        PointerTracker tracker = sTrackers.get(id);
        if (tracker == null) {
            tracker = new PointerTracker(id);
            sTrackers.put(id, tracker);
        }
        return tracker;
    }

    public static void setActionListener(CandidateActionListener listener) {
        sListener = listener != null ? listener : CandidateActionListener.EMPTY;
    }

    public static void setTrackerListener(TrackerListener listener) {
        sTrackerListener = listener;
    }

    public static void setKeyDetector(KeyFinder keyDetector) {
        sKeyDetector = keyDetector;
        for (int i = 0; i < sTrackers.size(); i++) {
            sTrackers.valueAt(i).mKeyDetector = keyDetector;
        }
    }

    public static void setGestureHandlingEnabled(boolean enabled) {
        sGestureHandlingEnabled = enabled;
    }

    public static void setGestureInputEnabled(boolean enabled) {
        sGestureInputEnabled = enabled;
    }

    /** Number of pointers that are down. */
    public static boolean isGestureInputEnabled() {
        return sGestureInputEnabled;
    }

    public static int getActivePointerCount() {
        int count = 0;
        for (int i = 0; i < sTrackers.size(); i++) {
            if (sTrackers.valueAt(i).mIsDown) {
                count++;
            }
        }
        return count;
    }

    public static boolean isAnyTracking() {
        for (int i = 0; i < sTrackers.size(); i++) {
            final PointerTracker tracker = sTrackers.valueAt(i);
            if (tracker.mIsDown && tracker.mCurrentKey != null) {
                return true;
            }
        }
        return false;
    }

    /** Ends every pointer's touch without input: nothing is committed. */
    public static void cancelAll() {
        for (int i = 0; i < sTrackers.size(); i++) {
            sTrackers.valueAt(i).cancelTracking();
        }
    }

    /** Forgets the panels and keys the trackers hold (the keyboard is going away). */
    public static void releaseAll() {
        for (int i = 0; i < sTrackers.size(); i++) {
            final PointerTracker tracker = sTrackers.valueAt(i);
            tracker.mCurrentKey = null;
            tracker.mMoreKeysPanel = null;
        }
    }

    /** Takes every pointer back from the panel it was handed to. */
    public static void clearState() {
        for (int i = 0; i < sTrackers.size(); i++) {
            sTrackers.valueAt(i).mAttachedView = null;
        }
    }

    /**
     * Hands this pointer to the panel: its moves go to onScrollEnd, its release to onScrollStart,
     * and the key under it sends nothing.
     */
    public void attachView(BaseRelativeLayout view) {
        mAttachedView = view;
        onLongPressed();
    }

    public static void resetGestureState() {
        for (int i = 0; i < sTrackers.size(); i++) {
            sTrackers.valueAt(i).mLongPressed = false;
        }
    }

    public Key getKey() {
        return mCurrentKey;
    }

    public boolean isAttachedToPanel() {
        return mMoreKeysPanel != null;
    }

    public void getLastCoordinates(int[] outCoords) {
        CoordinateUtils.set(outCoords, CoordinateUtils.getX(mLastCoordinates), CoordinateUtils.getY(mLastCoordinates));
    }

    /** The long press was handled in place (a single more key was committed): the release sends nothing. */
    public void onLongPressed() {
        mLongPressed = true;
        cancelLongPressTimer();
    }

    /** The long press opened the more-keys panel: this pointer's moves and release go to it now. */
    public void onShowMoreKeysPanel(KeyboardTouchHandler panel) {
        mLongPressed = true;
        mMoreKeysPanel = panel;
        final int x = CoordinateUtils.getX(mLastCoordinates);
        final int y = CoordinateUtils.getY(mLastCoordinates);
        panel.onPointerMove(panel.mapX(x), panel.mapY(y), mPointerId, mLastEventTime);
        if (sTrackerListener != null) {
            sTrackerListener.onLongPressKeyTracker(this);
        }
    }

    /** Called by the timer when the long-press time ran out on the same key. */
    public void onLongPressTimeout() {
        if (!mIsDown || mCurrentKey == null || mMoreKeysPanel != null || sTrackerListener == null) {
            return;
        }
        sTrackerListener.onLongPressChanged(this, true);
        sTrackerListener.onPointerDown(this);
    }

    /**
     * Handles this pointer's part of the event. The listener is the one the codes go to; null
     * means the keyboard's action listener.
     */
    public void processMotionEvent(MotionEvent event, KeyFinder keyDetector, TrackerListener trackerListener,
                                   CandidateActionListener listener) {
        mKeyDetector = keyDetector;
        if (trackerListener != null) {
            sTrackerListener = trackerListener;
        }
        final CandidateActionListener target = listener != null ? listener : sListener;
        mLastEventTime = event.getEventTime();
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // A move event carries every pointer that is down: each tracker takes its own.
            for (int index = 0; index < event.getPointerCount(); index++) {
                final PointerTracker tracker = getPointerTracker(event.getPointerId(index));
                tracker.mKeyDetector = keyDetector;
                tracker.mLastEventTime = mLastEventTime;
                tracker.onMoveEvent((int) event.getX(index), (int) event.getY(index), target);
            }
            return;
        }
        final int index = event.getActionIndex();
        final int x = (int) event.getX(index);
        final int y = (int) event.getY(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDownEvent(x, y, target);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUpEvent(x, y, target);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelTracking();
                break;
            default:
                break;
        }
    }

    private Key detectKey(int x, int y) {
        final KeyFinder detector = mKeyDetector != null ? mKeyDetector : sKeyDetector;
        return detector != null ? detector.findNearestKey(x, y) : null;
    }

    void onDownEvent(int x, int y, CandidateActionListener listener) {
        CoordinateUtils.set(mLastCoordinates, x, y);
        mIsDown = true;
        mLongPressed = false;
        mCurrentKey = detectKey(x, y);
        if (mCurrentKey != null) {
            pressKey(mCurrentKey, listener, false);
        }
    }

    void onMoveEvent(int x, int y, CandidateActionListener listener) {
        if (!mIsDown) {
            return;
        }
        CoordinateUtils.set(mLastCoordinates, x, y);
        if (mAttachedView != null) {
            mAttachedView.onScrollEnd(x, y, mPointerId, mLastEventTime);
            return;
        }
        if (mMoreKeysPanel != null) {
            mMoreKeysPanel.onPointerMove(mMoreKeysPanel.mapX(x), mMoreKeysPanel.mapY(y), mPointerId, mLastEventTime);
            return;
        }
        if (mLongPressed) {
            return;
        }
        if (sTimer != null && sTimer.isGestureInProgress()) {
            return;
        }
        final KeyFinder detector = mKeyDetector != null ? mKeyDetector : sKeyDetector;
        if (mCurrentKey != null && detector != null && !detector.hasLeftKey(mCurrentKey, x, y)) {
            return;
        }
        final Key key = detectKey(x, y);
        if (key == mCurrentKey) {
            return;
        }
        if (sGestureHandlingEnabled && sGestureInputEnabled && sTimer != null && mCurrentKey != null
                && getActivePointerCount() == 1) {
            // Gesture input: sliding off the first key starts a gesture instead of typing keys.
            cancelLongPressTimer();
            mCurrentKey.onReleased();
            listener.onReleaseKey(mCurrentKey.getCode(), true);
            mCurrentKey = null;
            sTimer.startGesture();
            listener.onStartBatchInput();
            return;
        }
        // Sliding off a key releases it without input; the key slid onto is pressed.
        cancelLongPressTimer();
        if (mCurrentKey != null) {
            mCurrentKey.onReleased();
            listener.onReleaseKey(mCurrentKey.getCode(), true);
        }
        mCurrentKey = key;
        if (key != null) {
            if (sTrackerListener != null) {
                sTrackerListener.onKeyHighlight(key);
            }
            pressKey(key, listener, true);
        }
    }

    void onUpEvent(int x, int y, CandidateActionListener listener) {
        if (!mIsDown) {
            return;
        }
        CoordinateUtils.set(mLastCoordinates, x, y);
        cancelLongPressTimer();
        mIsDown = false;
        final Key key = mCurrentKey;
        mCurrentKey = null;
        if (key != null) {
            key.onReleased();
        }
        if (sTimer != null && sTimer.isGestureInProgress()) {
            sTimer.endGesture();
            listener.onEndBatchInput();
        } else if (mAttachedView != null) {
            final BaseRelativeLayout view = mAttachedView;
            mAttachedView = null;
            view.onScrollStart(x, y, mPointerId, mLastEventTime);
        } else if (mMoreKeysPanel != null) {
            // The panel commits the more key under the pointer and closes itself.
            final KeyboardTouchHandler panel = mMoreKeysPanel;
            mMoreKeysPanel = null;
            panel.onPointerUp(panel.mapX(x), panel.mapY(y), mPointerId, mLastEventTime);
            panel.dismiss();
        } else if (key != null && !mLongPressed) {
            final int code = key.getCode();
            final String text = key.getOutputText();
            if (text != null) {
                listener.onTextInput(text);
            } else {
                listener.onCodeInput(code, x, y, true);
            }
            if (sTimer != null && Character.isLetterOrDigit(code)) {
                sTimer.startTypingStateTimer();
            }
            listener.onReleaseKey(code, false);
        }
        if (mLongPressed && sTrackerListener != null) {
            sTrackerListener.onLongPressChanged(this, false);
        }
        mLongPressed = false;
        if (getActivePointerCount() == 0 && sTrackerListener != null) {
            sTrackerListener.onTrackerReset();
        }
    }

    private void cancelTracking() {
        cancelLongPressTimer();
        final boolean wasDown = mIsDown;
        mIsDown = false;
        if (mCurrentKey != null) {
            mCurrentKey.onReleased();
        }
        mCurrentKey = null;
        mAttachedView = null;
        if (sTimer != null && sTimer.isGestureInProgress()) {
            sTimer.endGesture();
            sListener.onEndBatchInput();
        }
        if (mLongPressed && sTrackerListener != null) {
            sTrackerListener.onLongPressChanged(this, false);
        }
        mLongPressed = false;
        if (mMoreKeysPanel != null) {
            final KeyboardTouchHandler panel = mMoreKeysPanel;
            mMoreKeysPanel = null;
            panel.cancelTouch();
            panel.dismiss();
        }
        if (wasDown) {
            sListener.onCancelInput();
        }
        if (wasDown && getActivePointerCount() == 0 && sTrackerListener != null) {
            sTrackerListener.onTrackerReset();
        }
    }

    /**
     * The key's preview is placed and shown after the preview delay; a key touched down first
     * shows the preview it already has at once.
     */
    private void pressKey(Key key, CandidateActionListener listener, boolean slid) {
        key.onPressed();
        listener.onPressKey(key.getCode(), 0, true);
        if (sTrackerListener != null) {
            if (!slid) {
                sTrackerListener.onKeyPress(key);
            }
            sTrackerListener.onPreviewDelayed(key);
        }
        if (sTimer != null) {
            sTimer.startLongPressTimer(this, sLongPressTimeout);
        }
    }

    private void cancelLongPressTimer() {
        if (sTimer != null) {
            sTimer.cancelLongPressTimer(this);
        }
    }
}
