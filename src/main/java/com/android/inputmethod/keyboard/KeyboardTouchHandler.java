package com.android.inputmethod.keyboard;

import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import app.keyboard.action.CandidateActionListener;

/**
 * The more-keys panel a long press opens over a key (MoreKeysKeyboardView). The pointer that
 * opened it keeps sending its moves and its release here, mapped into the panel's coordinates;
 * the release commits the more key under the pointer to the action listener.
 */
public interface KeyboardTouchHandler {

    /** The side of the view that opened the panel (the keyboard view, the voice panel). */
    interface Listener {
        /** The panel is about to show: give it the overlay it is placed on. */
        void onKeyboardAttached(KeyboardTouchHandler view);

        void dismissMoreKeys();

        /** The touch that opened the panel was cancelled. */
        void onKeyboardCancelled();
    }

    /** Shows the panel on the overlay with its bottom centre at (x, y) of the parent view. */
    void showPreviewAt(GLView parentView, Listener listener, int x, int y, CandidateActionListener actionListener);

    void attachOverlay(GLDrawingPreviewPlacerView overlay);

    boolean isShowing();

    void dismiss();

    /** Ends the touch on the panel without committing a key. */
    void cancelTouch();

    /** The parent view's x in the panel's coordinates. */
    int mapX(int x);

    int mapY(int y);

    void onPointerMove(int x, int y, int pointerId, long eventTime);

    void onPointerUp(int x, int y, int pointerId, long eventTime);
}
