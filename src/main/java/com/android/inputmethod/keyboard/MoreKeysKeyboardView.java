package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;
import com.android.inputmethod.latin.utils.LatinUtils;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.simeji.common.statistic.KeyboardTracker;

import app.keyboard.action.CandidateActionListener;
import app.keyboard.action.KeyboardState;
import app.keyboard.action.NearestKeyFinder;
import glkeyboard.BaseKeyboardView;

/**
 * The more-keys panel: a small keyboard (a MoreKeysKeyboard) placed on the overlay over the
 * long-pressed key. The key nearest the pointer is highlighted; the release commits it.
 */
public class MoreKeysKeyboardView extends BaseKeyboardView implements KeyboardTouchHandler {
    private GLDrawingPreviewPlacerView overlay;
    private Listener listener;
    private CandidateActionListener actionListener = CandidateActionListener.EMPTY;
    private NearestKeyFinder keyDetector;
    private Key currentKey;
    /** The panel's top-left corner in the parent view's coordinates. */
    private int originX;
    private int originY;
    /** The panel was just shown: its first draw ends the keyboard view's show timing. */
    private boolean firstDrawPending;

    public MoreKeysKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreKeysKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setKeyboard(KeyboardState keyboard) {
        super.setKeyboard(keyboard);
        if (keyboard != null) {
            // A pointer anywhere within a key's height of a key selects it.
            keyDetector = new NearestKeyFinder(keyboard.mostCommonKeyHeight);
            keyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop());
        }
    }

    /** The panel's own root (the container it was inflated in), which goes on the overlay. */
    private GLView panelRoot() {
        return getParent() instanceof GLViewGroup ? (GLView) getParent() : this;
    }

    @Override
    public void showPreviewAt(GLView parentView, Listener listener, int x, int y, CandidateActionListener actionListener) {
        this.listener = listener;
        this.actionListener = actionListener != null ? actionListener : CandidateActionListener.EMPTY;
        listener.onKeyboardAttached(this);
        if (overlay == null || getKeyboard() == null) {
            return;
        }
        final GLView root = panelRoot();
        final int width = root.getMeasuredWidth();
        final int height = root.getMeasuredHeight();
        // The panel stays inside the parent view horizontally.
        originX = Math.max(0, Math.min(x - width / 2, parentView.getWidth() - width));
        originY = y - height;
        final int[] parentInWindow = new int[2];
        final int[] overlayInWindow = new int[2];
        parentView.getLocationInWindow(parentInWindow);
        overlay.getLocationInWindow(overlayInWindow);
        if (root.getParent() instanceof GLViewGroup) {
            ((GLViewGroup) root.getParent()).removeView(root);
        }
        overlay.addView(root, LatinUtils.newLayoutParams(overlay, width, height));
        LatinUtils.placeViewAt(root, originX + parentInWindow[0] - overlayInWindow[0],
                originY + parentInWindow[1] - overlayInWindow[1], width, height);
        firstDrawPending = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (firstDrawPending) {
            firstDrawPending = false;
            KeyboardTracker.endTiming("event_show_more_keyboard");
        }
    }

    @Override
    public void attachOverlay(GLDrawingPreviewPlacerView overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean isShowing() {
        final GLView root = panelRoot();
        return overlay != null && root.getParent() == overlay;
    }

    @Override
    public void dismiss() {
        releaseCurrentKey();
        if (isShowing()) {
            overlay.removeView(panelRoot());
        }
    }

    @Override
    public void cancelTouch() {
        releaseCurrentKey();
    }

    @Override
    public int mapX(int x) {
        return x - originX - (panelRoot() != this ? getLeft() : 0);
    }

    @Override
    public int mapY(int y) {
        return y - originY - (panelRoot() != this ? getTop() : 0);
    }

    @Override
    public void onPointerMove(int x, int y, int pointerId, long eventTime) {
        final Key key = keyDetector != null ? keyDetector.findNearestKey(x, y) : null;
        if (key == currentKey) {
            return;
        }
        releaseCurrentKey();
        currentKey = key;
        if (key != null) {
            key.onPressed();
            invalidate();
        }
    }

    /** Commits the more key under the pointer, as a press, an input without coordinates and a release. */
    @Override
    public void onPointerUp(int x, int y, int pointerId, long eventTime) {
        onPointerMove(x, y, pointerId, eventTime);
        final Key key = currentKey;
        releaseCurrentKey();
        if (key == null) {
            return;
        }
        final int code = key.getCode();
        actionListener.onPressKey(code, 0, true);
        if (key.getOutputText() != null) {
            actionListener.onTextInput(key.getOutputText());
        } else {
            actionListener.onCodeInput(code, -1, -1, false);
        }
        actionListener.onReleaseKey(code, false);
    }

    /** A touch on the panel itself that the system cancels ends the panel's touch for its opener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL && listener != null) {
            listener.onKeyboardCancelled();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void releaseCurrentKey() {
        if (currentKey != null) {
            currentKey.onReleased();
            currentKey = null;
            invalidate();
        }
    }
}
