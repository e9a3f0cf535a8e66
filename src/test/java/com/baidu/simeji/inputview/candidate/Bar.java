package com.baidu.simeji.inputview.candidate;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app2.GLViewManager;

/** Drives the candidate bar's GL views from the tests: settles the loopers and taps views. */
public final class Bar {
    private Bar() {
    }

    /**
     * Runs the main looper (and lets the engine's and loaders' threads answer) until the condition
     * holds, for up to 90 seconds (a loaded machine runs fewer steps of the looper's clock a second).
     */
    public static boolean settle(BooleanSupplier until) {
        return settle(until, 90);
    }

    /** As settle, for up to this many seconds: for a check that the condition does NOT come. */
    public static boolean settle(BooleanSupplier until, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (until.getAsBoolean()) {
                return true;
            }
            SystemClock.sleep(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Lets half a second pass: lists bind and lay out their rows. */
    public static void rest() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SystemClock.sleep(100);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Touches the GL view at its centre through the window, as a finger does. */
    public static void tap(GLView view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (Object v = view; v instanceof GLView; v = ((GLView) v).getParent()) {
            x += ((GLView) v).getLeft() - ((GLView) v).getScrollX();
            y += ((GLView) v).getTop() - ((GLView) v).getScrollY();
        }
        View surface = GLViewManager.getInstance().getSurfaceView();
        int[] at = new int[2];
        surface.getLocationInWindow(at);
        View window = surface.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The first shown view of this class under the group, or null. */
    public static <T> T find(GLView group, Class<T> cls) {
        if (group == null || group.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (cls.isInstance(group)) {
            return cls.cast(group);
        }
        if (group instanceof GLViewGroup) {
            GLViewGroup g = (GLViewGroup) group;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
