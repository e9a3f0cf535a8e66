package emojimenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.inputmethod.keyboard.PointerTracker;

import app.ui.color.BaseRelativeLayout;

/**
 * A GL panel over the keyboard that takes over one pointer's touches (the emoji menu opened by a
 * long press): it tracks the pointer that opened it, and the keyboard view hands it that
 * pointer's events.
 */
public class TouchDelegate extends BaseRelativeLayout {
    private int trackedPointerId = -1;

    public TouchDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the panel and takes over the tracker's pointer. */
    public void startTracking(PointerTracker tracker) {
        trackedPointerId = tracker.mPointerId;
        setVisibility(View.VISIBLE);
        onKeyboardChanged(tracker);
    }

    /** Whether the panel is shown and takes the pointer's events. */
    public boolean isTrackingPointer(int pointerId) {
        return trackedPointerId == pointerId && getVisibility() == View.VISIBLE;
    }

    /** Lays the panel out again for a new keyboard size. */
    public void relayout() {
        onReset();
        requestLayout();
    }
}
