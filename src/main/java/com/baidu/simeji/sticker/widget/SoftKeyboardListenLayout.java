/*
 * A vertical layout that guesses whether the soft keyboard opened or closed by watching its own
 * height change, and that also passes every layout pass on to registered listeners. onSizeChanged
 * records the tallest height seen and compares how far the view has shrunk or grown against half
 * of a keyboard height. That keyboard height comes from KeyboardSizeManager and two user
 * preferences, and is refreshed whenever a size change is too small to count either way.
 */
package com.baidu.simeji.sticker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.simeji.App;
import com.baidu.simeji.inputview.KeyboardSizeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import prefs.UserPreference;

public class SoftKeyboardListenLayout extends LinearLayout {

    /**
     * Held weakly so this view does not keep the listener alive; once it is collected, get()
     * yields null and both callbacks are skipped.
     */
    private WeakReference<OnSoftKeyboardListener> listenerRef;
    /**
     * maxHeight only grows, and only while a listener is set; keyboardHeight is the reference size
     * whose half is the open/close threshold.
     */
    private int
            maxHeight,
            keyboardHeight;
    private List<OnLayoutListener> layoutListeners = new ArrayList<>();

    public SoftKeyboardListenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateKeyboardHeight();
    }

    /**
     * Metrics are invalidated first so the height reflects current settings; the height is
     * requested with true when either the number row or the dynamic keyboard preference is on.
     */
    private void updateKeyboardHeight() {
        KeyboardSizeManager.invalidateMetrics();
        boolean numberRowEnabled = UserPreference.getBoolean(getContext(), "key_number_row_enabled", false);
        boolean dynamicEnabled = UserPreference.getBoolean(App.requireInstance(), "key_keyboard_dynamic", false);
        keyboardHeight = KeyboardSizeManager.getHeightWithPadding(getContext(), numberRowEnabled || dynamicEnabled);
    }

    public void addOnLayoutListener(OnLayoutListener listener) {
        layoutListeners.add(listener);
    }

    public interface OnLayoutListener {
        void onLayout2(boolean changed, int l, int t, int r, int b);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Listeners run after the children are laid out, in registration order; a listener added
        // twice is called twice.
        for (OnLayoutListener listener : layoutListeners) {
            listener.onLayout2(changed, l, t, r, b);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listenerRef != null) {
            OnSoftKeyboardListener listener = listenerRef.get();
            // Example: maxHeight 1800, keyboardHeight 800, the view shrinks to 1000, so 1800 -
            // 1000 = 800 > 400 and shown fires; growing back from 1000 to 1800 gives 800 > 400 and
            // hidden fires.
            if (maxHeight < h) {
                maxHeight = h;
            }
            // oldh is 0 on the first sizing, which is neither an opening nor a closing, so it is
            // ignored.
            if (oldh != 0) {
                // Shrinking by more than half the keyboard height means the keyboard opened; growing means it closed
                if ((maxHeight - h) > (keyboardHeight / 2)) {
                    if (listener != null) {
                        listener.onKeyboardShown();
                    }
                } else if (h - oldh > (keyboardHeight / 2)) {
                    if (listener != null) {
                        listener.onKeyboardHidden();
                    }
                } else {
                    // A change under half a keyboard refreshes keyboardHeight, so later
                    // comparisons use current preferences.
                    updateKeyboardHeight();
                }
            }
        }

    }


    /**
     * Replaces any earlier listener rather than adding to it.
     */
    public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public interface OnSoftKeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /**
     * A listener that does nothing for both events.
     */
    public static class EmptyOnSoftKeyboardListener implements OnSoftKeyboardListener {
        @Override
        public void onKeyboardShown() {

        }

        @Override
        public void onKeyboardHidden() {

        }
    }
}
