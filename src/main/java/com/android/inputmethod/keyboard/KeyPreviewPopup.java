package com.android.inputmethod.keyboard;

import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import app.keyboard.action.CandidateActionListener;

/**
 * The more-keys panel a long press opens over a key. The tracker that opened it sends its down,
 * moves and release here, in the parent keyboard view's coordinates; the release commits the
 * more key under the pointer to the action listener.
 */
public interface KeyPreviewPopup {

    /** The parent keyboard view's side of the panel. */
    interface Listener {
        /** The panel was shown (or its keyboard changed). */
        void onKeyboardUpdated(KeyPreviewPopup popup);

        void dismissMoreKeysPanel();
    }

    /** Shows the panel in the parent view with its bottom centre at (x, y) of the parent. */
    void showMoreKeysPanel(GLView parentView, Listener controller, int x, int y, CandidateActionListener listener);

    void dismissMoreKeysPanel();

    boolean isShowingInParent();

    void setPreviewPlacer(GLDrawingPreviewPlacerView placer);

    void onDownEvent(int x, int y, int pointerId);

    void onMoveEvent(int x, int y, int pointerId);

    void onUpEvent(int x, int y, int pointerId);
}
