/*
 * Callback contract for a component that follows an input view's lifecycle, from load and resume
 * through hide and destroy. It also reacts to editor sessions, cursor and selection movement and
 * layout changes, and lets a caller query and set its visibility.
 */
package inputview;

import android.view.inputmethod.EditorInfo;

public interface InputViewListener {
    public void onClear();

    public void onLoad();

    public void onResume();

    public void onStop();

    public void onDestroy();

    public void onStartInput(EditorInfo editorInfo, boolean restarting);

    public void onRestartInput(EditorInfo editorInfo, boolean restarting);

    public void onHide();

    public boolean isShowing();

    void onWindowShown();

    void onCursorMoved(int deltaStart, int newPos, int candidates);

    void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart,
                           int candidatesEnd);

    void onLayoutChanged();

    void setVisible(boolean visible);

    void onReset();
}
