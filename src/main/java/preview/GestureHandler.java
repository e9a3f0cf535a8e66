package preview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.inputmethod.keyboard.PointerTracker;

/**
 * The keyboard view's timers: the long press of a tracker's key, and the typing state (while
 * keys are typed quickly the view fades its alt-code keys out, and back in after the ignore
 * timeout). It also knows whether a gesture (a slide over several keys with gesture input on) is
 * in progress. The gesture recognition update time is taken for the callers' sake: the words of
 * a gesture come from the engine at its end, not in updates.
 */
public class GestureHandler extends Handler {

    /** The keyboard view's side: fades and gesture cancels. */
    public interface Listener {
        void onFadeIn();

        void onFadeOut();

        void onGestureCancel();
    }

    private static final int MSG_LONG_PRESS = 1;
    private static final int MSG_TYPING_STATE_EXPIRED = 2;

    private final Listener listener;
    private final int ignoreAltCodeKeyTimeout;
    private boolean gestureInProgress;

    public GestureHandler(Listener listener, int ignoreAltCodeKeyTimeout, int gestureRecognitionUpdateTime) {
        super(Looper.getMainLooper());
        this.listener = listener;
        this.ignoreAltCodeKeyTimeout = ignoreAltCodeKeyTimeout;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LONG_PRESS:
                ((PointerTracker) msg.obj).onLongPressTimeout();
                break;
            case MSG_TYPING_STATE_EXPIRED:
                listener.onFadeIn();
                break;
            default:
                break;
        }
    }

    public void startLongPressTimer(PointerTracker tracker, int delay) {
        cancelLongPressTimer(tracker);
        sendMessageDelayed(obtainMessage(MSG_LONG_PRESS, tracker), delay);
    }

    public void cancelLongPressTimer(PointerTracker tracker) {
        removeMessages(MSG_LONG_PRESS, tracker);
    }

    /** A character key was typed: the first one fades the alt-code keys out until typing pauses. */
    public void startTypingStateTimer() {
        if (ignoreAltCodeKeyTimeout <= 0) {
            return;
        }
        final boolean wasTyping = isActive();
        removeMessages(MSG_TYPING_STATE_EXPIRED);
        sendEmptyMessageDelayed(MSG_TYPING_STATE_EXPIRED, ignoreAltCodeKeyTimeout);
        if (!wasTyping) {
            listener.onFadeOut();
        }
    }

    /** Whether keys are being typed (the typing-state time has not run out). */
    public boolean isActive() {
        return hasMessages(MSG_TYPING_STATE_EXPIRED);
    }

    /** With gesture input on, a pointer that slides off its first key starts a gesture. */
    public void startGesture() {
        gestureInProgress = true;
    }

    public void endGesture() {
        gestureInProgress = false;
    }

    public boolean isGestureInProgress() {
        return gestureInProgress;
    }

    public void cancelCurrentGesture() {
        if (gestureInProgress) {
            gestureInProgress = false;
            listener.onGestureCancel();
        }
    }

    /** A new keyboard: what was typed or slid on the old one no longer counts. */
    public void onKeyboardChanged() {
        if (isActive()) {
            removeMessages(MSG_TYPING_STATE_EXPIRED);
            listener.onFadeIn();
        }
        cancelCurrentGesture();
    }

    public void cancelAll() {
        removeMessages(MSG_LONG_PRESS);
        removeMessages(MSG_TYPING_STATE_EXPIRED);
        gestureInProgress = false;
    }

    public void clearState() {
        gestureInProgress = false;
    }

    /** Drops the timers and ends every pointer's touch. */
    public void reset() {
        cancelAll();
        PointerTracker.cancelAll();
    }
}
