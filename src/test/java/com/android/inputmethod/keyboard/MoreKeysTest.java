package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.keyboard.action.KeyboardState;
import app2.GLViewManager;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.inputview.InputViewSwitcher;

import harness.Session;
import harness.Views;
import keypreview.KeyPreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * Job 2: a held key shows its preview; a long press opens its more keys and the one the finger is
 * lifted on is committed.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreKeysTest {
    private Session s;

    /** The point in the window of a point in the keyboard view. */
    private float[] inWindow(float x, float y) {
        MainKeyboardView view = InputViewSwitcher.getInstance().getMainKeyboardView();
        for (GLView v = view; v != null; v = v.getParent() instanceof GLView ? (GLView) v.getParent() : null) {
            x += v.getLeft() - v.getScrollX();
            y += v.getTop() - v.getScrollY();
        }
        int[] at = new int[2];
        GLViewManager.getInstance().getSurfaceView().getLocationInWindow(at);
        return new float[] {at[0] + x, at[1] + y};
    }

    private void touch(int action, float x, float y, long downTime) {
        float[] p = inWindow(x, y);
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        View window = s.ime.get().getWindow().getWindow().getDecorView();
        window.dispatchTouchEvent(e);
        e.recycle();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the key preview that shows over the keyboard, or null. */
    private static String shownPreview() {
        GLViewGroup placer = InputViewSwitcher.getInstance().getMainKeyboardView().mGlPreviewPlacer;
        for (int i = 0; i < placer.getChildCount(); i++) {
            GLView v = placer.getChildAt(i);
            if (v instanceof KeyPreviewView && v.getVisibility() == GLView.VISIBLE) {
                return ((KeyPreviewView) v).getText().toString();
            }
        }
        return null;
    }

    /** Touches the key down and holds it past the long-press time; returns the touch's down time. */
    private long holdDown(Key key) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, key.getCenterX(), key.getY() + key.getHeight() / 2f, down);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        return down;
    }

    @Test
    public void aKeyWithOneMoreKeyCommitsItOnTheLongPressWithoutAPanel() {
        s = Session.quiet();
        s.startIme();
        Key q = InputViewSwitcher.getInstance().getCurrentKeyboard().getKey('q');
        long down = holdDown(q);
        assertEquals("1", s.field.getText().toString());
        assertFalse(PointerTracker.getPointerTracker(0).isAttachedToPanel());
        // The release sends nothing more.
        touch(MotionEvent.ACTION_UP, q.getCenterX(), q.getY() + q.getHeight() / 2f, down);
        assertEquals("1", s.field.getText().toString());
    }

    /** Job 3: a quick tap's preview doesn't stay over the keyboard once the finger is up. */
    @Test
    public void aTappedKeysPreviewGoesWhenTheFingerIsUp() {
        s = Session.quiet();
        s.startIme();
        Key w = InputViewSwitcher.getInstance().getCurrentKeyboard().getKey('w');
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, w.getCenterX(), w.getY() + w.getHeight() / 2f, down);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        touch(MotionEvent.ACTION_UP, w.getCenterX(), w.getY() + w.getHeight() / 2f, down);
        // the finger moves on to the next key
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Views.waitFor(() -> "w".equals(s.field.getText().toString()) && shownPreview() == null);
    }

    /** Typing fades the alt-code keys out with the view's fade-out animator; a pause fades them back in. */
    @Test
    public void typingFadesTheAltCodeKeysOutAndAPauseBackIn() {
        s = Session.quiet();
        s.startIme();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.altCodeKeyWhileTypingFadeoutAnimator, "@android:animator/fade_out")
                .addAttribute(R.attr.altCodeKeyWhileTypingFadeinAnimator, "@android:animator/fade_in")
                .build();
        MainKeyboardView view = new MainKeyboardView(InputViewSwitcher.getInstance().getMainKeyboardView().getContext(), attrs);
        view.onFadeOut();
        Views.waitFor(() -> view.getAlpha() == 0f);
        view.onFadeIn();
        Views.waitFor(() -> view.getAlpha() == 1f);
    }

    @Test
    public void longPressOffersTheMoreKeysAndCommitsTheOneChosen() {
        s = Session.quiet();
        s.startIme();
        KeyboardState keyboard = InputViewSwitcher.getInstance().getCurrentKeyboard();
        Key e = keyboard.getKey('e');
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, e.getCenterX(), e.getY() + e.getHeight() / 2f, down);
        // The key's preview shows over it while it is held.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("e", shownPreview());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        // The panel shows over the key: "3,è,é,ê,ë,ē" in one row of keys as wide as 'e', kept
        // inside the keyboard (here at its left edge). The finger slides up to the third.
        assertTrue(PointerTracker.getPointerTracker(0).isAttachedToPanel());
        float x = 2.5f * e.getWidth(), y = e.getY() - e.getHeight() / 2f;
        touch(MotionEvent.ACTION_MOVE, x, y, down);
        touch(MotionEvent.ACTION_UP, x, y, down);
        assertEquals("é", s.field.getText().toString());
    }
}
