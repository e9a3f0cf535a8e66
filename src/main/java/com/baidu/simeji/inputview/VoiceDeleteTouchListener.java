/*
 * Holding the touched Android View sends an initial delete press. After the configured start
 * timeout, a CountDownTimer fires one delete or repeat action per interval until release, a move
 * off the view, or the 30-second limit. A quick tap fires one action on release. onTimerTick is
 * protected, so subclasses can change how ticks are handled.
 */
package com.baidu.simeji.inputview;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.Key;
import com.facemoji.lite.indian.R;

import java.util.concurrent.TimeUnit;

import app.keyboard.action.CandidateActionListener;
import com.baidu.simeji.common.statistic.StatisticManager2;
import util.Logger;

/**
 * 声音识别删除图标长按相应listener
 */

public class VoiceDeleteTouchListener implements View.OnTouchListener {

    /**
     * After 30 s, the timer's onFinish delivers one last tick, and no further repeats come while
     * the finger stays down.
     */
    static final long REPEAT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);
    private final CountDownTimer repeatTimer;
    /**
     * Holds IDLE, PRESSED (down, nothing repeated yet) or START_TIMER_FIRED (repeating), and
     * decides what ticks and release do.
     */
    protected int state = STATE_IDLE;
    private CandidateActionListener keyHandler = CandidateActionListener.EMPTY;
    private int repeatCount = 0;
    final long startTimeout;
    final long repeatInterval;
    final int mode;

    /**
     * @param mode 0 repeats the delete key, any other value repeats the handler's repeat action
     */
    public VoiceDeleteTouchListener(Context context, int mode) {
        Resources res = context.getResources();
        startTimeout = res.getInteger(R.integer.config_key_repeat_start_timeout);
        repeatInterval = res.getInteger(R.integer.config_key_repeat_interval);

        this.mode = mode;
        repeatTimer = new CountDownTimer(REPEAT_TIMEOUT_MS, repeatInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Drops ticks until startTimeout ms have passed since start. For example, with a
                // 500 ms timeout, a tick with 29,600 ms left (400 ms elapsed) is skipped.
                if ((REPEAT_TIMEOUT_MS - millisUntilFinished) < startTimeout) return;
                onTimerTick();
            }

            @Override
            public void onFinish() {
                onTimerTick();
            }
        };
    }

    private void sendRepeatKey() {
        keyHandler.onPressKey(Key.CODE_DELETE, repeatCount, true);
    }

    private void fireRepeatAction() {
        // Mode 0 logs a statistic event chosen by the view being shown, then sends a delete code
        // input and its release; other modes call onRepeatAction instead.
        if (mode == 0) {
            if (InputViewSwitcher.getInstance().isShowing(InputViewSwitcher.VIEW_EMOJI)) {
                StatisticManager2.onEvent(100176);
            } else if (InputViewSwitcher.getInstance().isShowing(InputViewSwitcher.VIEW_VOICE)) {
                StatisticManager2.onEvent(102021);
            } else {
                StatisticManager2.onEvent(100178);
            }
            keyHandler.onCodeInput(Key.CODE_DELETE, -1, -1, false);
            keyHandler.onReleaseKey(Key.CODE_DELETE, false);
        } else {
            keyHandler.onRepeatAction();
        }
        // Counts fired actions so the next sendRepeatKey reports the current count.
        repeatCount++;
    }

    private void cancelPress(View v) {
        repeatTimer.cancel();
        state = STATE_IDLE;
    }

    private void beginPress(View v) {
        repeatTimer.cancel();
        repeatCount = 0;
        sendRepeatKey();
        v.setPressed(true);
        state = STATE_PRESSED;
        repeatTimer.start();
    }

    private void endPress(View v) {
        repeatTimer.cancel();
        // Only a release that comes before any tick-driven action fires here, giving one delete
        // per tap.
        if (state == STATE_PRESSED) {
            fireRepeatAction();
        }
        v.setPressed(false);
        state = STATE_IDLE;
    }

    protected void onTimerTick() {
        switch (state) {
            case STATE_PRESSED:
                // The initial press was already sent in beginPress, so the first repeat only fires
                // the action.
                fireRepeatAction();
                state = STATE_START_TIMER_FIRED;
                break;
            case STATE_START_TIMER_FIRED:
                sendRepeatKey();
                fireRepeatAction();
                break;
            case STATE_IDLE:
            default:
                break;
        }
    }

    public void setKeyHandler(CandidateActionListener keyHandler) {
        this.keyHandler = keyHandler;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger.debugTag("voiceDelete", "action : " + event.getActionMasked());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beginPress(v);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endPress(v);
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Leaving the bounds cancels repeating; the later up then fires nothing because
                // the state is idle.
                if (x < 0 || v.getWidth() < x || y < 0 || v.getHeight() < y) {
                    // moved outside the button
                    cancelPress(v);
                }
                return true;
        }
        return false;
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PRESSED = 1;
    private static final int STATE_START_TIMER_FIRED = 2;
}
