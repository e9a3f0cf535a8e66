/*
 * Image view that keeps firing a listener while it is held down. A press calls onRepeatStart and
 * schedules a tick on a handler. Each tick asks the listener's shouldRepeat and reschedules itself
 * while the answer is true. Releasing, cancelling or dragging outside the view calls onRepeatEnd
 * and removes pending ticks.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.inputmethod.latin.utils.WeakReferenceHandler;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;

public class RepeatClickImageView extends GLImageView {
    private static final int MSG_TIME_BEFORE_REPEAT = 3;

    public static class RepeatClickHandler extends WeakReferenceHandler<RepeatClickImageView> {

        RepeatClickHandler(RepeatClickImageView view) {
            super(view);
        }

        /**
         * Ticks are chained 50 ms apart only while shouldRepeat returns true; if getOwner() gives
         * null the chain stops.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RepeatClickImageView v = getOwner();
            if (null != v) {
                if (msg.what == MSG_TIME_BEFORE_REPEAT && checkRepeat(v)) {
                    Message message = Message.obtain(this, MSG_TIME_BEFORE_REPEAT);
                    sendMessageDelayed(message, 50);
                }
            }
        }
    }

    private static boolean checkRepeat(RepeatClickImageView view) {
        return view.shouldContinueRepeat();
    }

    public RepeatClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RepeatClickHandler repeatHandler = new RepeatClickHandler(this);
    private RepeatClickListener listener;
    private float lastX, lastY;
    private int viewWidth, viewHeight;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The size is cached on the first press and used by ACTION_MOVE to tell when the
                // finger has left the view.
                if (viewWidth == 0) {
                    viewWidth = getWidth();
                }
                if (viewHeight == 0) {
                    viewHeight = getHeight();
                }
                if (listener != null) {
                    listener.onRepeatStart(this);
                }
                // The listener's shouldRepeat is also called once right at the press, so with it
                // returning true the calls come at 0, 400, 450 and 500 ms, and so on.
                Message msg = repeatHandler.obtainMessage(MSG_TIME_BEFORE_REPEAT);
                repeatHandler.sendMessageDelayed(msg, 400);
                shouldContinueRepeat();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onRepeatEnd(this);
                }
                repeatHandler.removeMessages(MSG_TIME_BEFORE_REPEAT);
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                lastY = event.getY();
                // Leaving the view ends the repeat as if released. onRepeatEnd can run again on
                // later moves or on ACTION_UP, so listeners may see it more than once per gesture.
                if (lastX < 0 || lastY < 0 || lastX > viewWidth || lastY > viewHeight) {
                    if (listener != null) {
                        listener.onRepeatEnd(this);
                    }
                    repeatHandler.removeMessages(MSG_TIME_BEFORE_REPEAT);
                }
            default:
                break;
        }
        return true;//consume this event
    }

    private boolean shouldContinueRepeat() {
        if (listener != null) {
            return listener.shouldRepeat(this);
        } else {
            return false;
        }
    }

    public void setRepeatListener(RepeatClickListener l) {
        listener = l;
    }

    public interface RepeatClickListener {
        void onRepeatStart(GLView view);
        boolean shouldRepeat(GLView view);
        void onRepeatEnd(GLView view);
    }
}
