package com.android.inputmethod.keyboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.simeji.theme.ThemeConfig;

import java.util.ArrayList;

import app.keyboard.action.KeyboardState;

/**
 * Draws the trail of a gesture (a finger sliding across the keys with gesture input on) on the
 * keyboard view. Once the finger has moved farther than a key's width from where it went down,
 * the controller claims the touch as a gesture; the trail's points fade out after FADE_MS.
 */
public class GestureTrailController {
    private static final long FADE_MS = 300;

    private final MainKeyboardView view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<long[]> points = new ArrayList<>();
    private KeyboardState keyboard;
    private int activePointerId = -1;
    private float downX;
    private float downY;
    private boolean trailing;

    public GestureTrailController(MainKeyboardView view) {
        this.view = view;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(8 * view.getResources().getDisplayMetrics().density);
    }

    /** The corrections move view points into keyboard space; the trail is drawn in view space. */
    public void setKeyboard(KeyboardState keyboard, int correctionX, int correctionY) {
        this.keyboard = keyboard;
        reset();
    }

    public void setTheme(ThemeConfig theme) {
        paint.setColor(theme.getColor("keyboard", "gesture_trail_color"));
    }

    public boolean isTrailing() {
        return trailing;
    }

    public int getPendingPointCount() {
        return points.size();
    }

    /** Records the touch; returns true while the touch is a gesture the trail claims. */
    public boolean interceptTouchEvent(MotionEvent event) {
        if (keyboard == null || !PointerTracker.isGestureInputEnabled()) {
            return false;
        }
        final int index = event.getActionIndex();
        final int pointerId = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                activePointerId = pointerId;
                downX = event.getX(index);
                downY = event.getY(index);
                addPoint(downX, downY);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId < 0) {
                    return false;
                }
                final int moveIndex = event.findPointerIndex(activePointerId);
                if (moveIndex < 0) {
                    return trailing;
                }
                final float x = event.getX(moveIndex);
                final float y = event.getY(moveIndex);
                addPoint(x, y);
                if (!trailing && Math.hypot(x - downX, y - downY) > keyboard.mostCommonKeyWidth) {
                    trailing = true;
                }
                view.invalidate();
                return trailing;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerId != activePointerId) {
                    return trailing;
                }
                final boolean claimed = trailing;
                trailing = false;
                activePointerId = -1;
                view.invalidate();
                return claimed;
            default:
                return trailing;
        }
    }

    /** Drops the points that have faded out. */
    public void prepareDraw() {
        final long now = SystemClock.uptimeMillis();
        while (!points.isEmpty() && !trailing && now - points.get(0)[2] > FADE_MS) {
            points.remove(0);
        }
    }

    public void draw(Canvas canvas) {
        if (points.size() < 2) {
            return;
        }
        final Path path = new Path();
        path.moveTo(points.get(0)[0], points.get(0)[1]);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i)[0], points.get(i)[1]);
        }
        canvas.drawPath(path, paint);
        if (!trailing) {
            view.invalidate();
        }
    }

    private void addPoint(float x, float y) {
        points.add(new long[]{(long) x, (long) y, SystemClock.uptimeMillis()});
    }

    private void reset() {
        points.clear();
        trailing = false;
        activePointerId = -1;
    }
}
