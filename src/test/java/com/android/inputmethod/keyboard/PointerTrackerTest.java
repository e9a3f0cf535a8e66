/*
 * Drives PointerTracker's pointer 0 with synthetic motion events aimed at key centres on a qwerty
 * keyboard built from layout XML. Every press, input and release it reports is logged as text, and
 * each test compares that text. setUp builds the keyboard and gives the key finder and a logging
 * listener to PointerTracker's static setters, so it must run before any touch. touch then builds
 * an event at a key's centre and passes it to pointer 0 with that same finder. Because the
 * detector and listener are static, each setUp replaces the ones the previous test installed.
 */
package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import app.keyboard.action.CandidateActionListener;
import app.keyboard.action.KeyFinder;
import app.keyboard.action.KeyboardLayoutSet;
import app.keyboard.action.KeyboardState;
import app.keyboard.action.ViewState;
import app.locale.SupportedSubtypes;
import app.ui.color.BaseRelativeLayout;

import com.baidu.facemoji.keyboard.R;

import keypreview.KeyAttributes;
import keypreview.KeyboardBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Touching the qwerty keyboard sends the touched key's code to the action listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PointerTrackerTest {
    /**
     * Entries are appended in call order as "press x;", "input x;" or "release x;", so one string
     * records both which keys were reported and in what order.
     */
    private final StringBuilder log = new StringBuilder();
    private KeyboardState keyboard;
    private KeyFinder finder;

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        final KeyboardLayoutSet.Params params = new KeyboardLayoutSet.Params();
        params.subtype = SupportedSubtypes.SUBTYPES.get("en_US");
        params.layoutSetName = "keyboard_layout_set_qwerty";
        params.editorInfo = new EditorInfo();
        // The keyboard is laid out in a 1000 by 800 area, and the key positions that touch reads
        // come from that layout.
        params.keyboardWidth = 1000;
        params.keyboardHeight = 800;
        final KeyboardBuilder<KeyAttributes> builder = new KeyboardBuilder<>(context, new KeyAttributes());
        builder.parseLayout(R.xml.kbd_qwerty, new ViewState(ViewState.ELEMENT_ALPHABET, params));
        keyboard = builder.build();
        // The same finder is installed as PointerTracker's static detector and also passed to
        // every processMotionEvent call in touch.
        finder = new KeyFinder(8, 0);
        finder.setKeyboard(keyboard, 0, 0);
        PointerTracker.setKeyDetector(finder);
        PointerTracker.setActionListener(new CandidateActionListener.Adapter() {
            @Override
            public void onPressKey(int keyCode, int repeatCount, boolean inMain) {
                // The key code is cast to char, so a letter key logs as its letter: the code of
                // 'q' logs as "q".
                log.append("press ").append((char) keyCode).append(';');
            }

            @Override
            public void onCodeInput(int keyCode, int x, int y, boolean inMain) {
                log.append("input ").append((char) keyCode).append(';');
            }

            @Override
            public void onReleaseKey(int keyCode, boolean inMain) {
                log.append("release ").append((char) keyCode).append(';');
            }
        });
    }

    private void touch(int action, Key key) {
        // The event lands at the key's centre, so a key at x 0 with width 100 is touched at x 50;
        // down time, event time and meta state are all 0.
        final MotionEvent event = MotionEvent.obtain(0, 0, action,
                key.getX() + key.getWidth() / 2f, key.getY() + key.getHeight() / 2f, 0);
        // Every touch goes to pointer 0, so the down, move and up of one test form a single
        // gesture.
        PointerTracker.getPointerTracker(0).processMotionEvent(event, finder, null, null);
        // The event came from MotionEvent's pool through obtain, so it is recycled once the
        // tracker has handled it.
        event.recycle();
    }

    @Test
    public void tapCommitsTheKey() {
        touch(MotionEvent.ACTION_DOWN, keyboard.getKey('q'));
        touch(MotionEvent.ACTION_UP, keyboard.getKey('q'));
        assertEquals("press q;input q;release q;", log.toString());
    }

    @Test
    public void slidingCommitsOnlyTheKeyLiftedFrom() {
        touch(MotionEvent.ACTION_DOWN, keyboard.getKey('q'));
        touch(MotionEvent.ACTION_MOVE, keyboard.getKey('w'));
        touch(MotionEvent.ACTION_UP, keyboard.getKey('w'));
        // Sliding from q to w releases q with no input, then presses w; only the key under the
        // lift gets an input.
        assertEquals("press q;release q;press w;input w;release w;", log.toString());
    }

    @Test
    public void cancelCommitsNothing() {
        touch(MotionEvent.ACTION_DOWN, keyboard.getKey('q'));
        // cancelAll ends the gesture, so the later up on q yields neither an input nor a release.
        PointerTracker.cancelAll();
        touch(MotionEvent.ACTION_UP, keyboard.getKey('q'));
        assertEquals("press q;", log.toString());
    }

    @Test
    public void afterACancelledPanelTouchTheNextTapTypesItsKey() {
        // A long press handed the pointer to a panel (the emoji menu), then the touch was cancelled.
        touch(MotionEvent.ACTION_DOWN, keyboard.getKey('q'));
        // Attaching a view to pointer 0 matches the panel case in the comment above; the cancel
        // after it must still leave the tracker ready for a new gesture.
        PointerTracker.getPointerTracker(0).attachView(new BaseRelativeLayout(RuntimeEnvironment.getApplication(), null));
        PointerTracker.cancelAll();
        // Clearing the log drops the earlier "press q;", so the assert checks only the tap on w.
        log.setLength(0);
        touch(MotionEvent.ACTION_DOWN, keyboard.getKey('w'));
        touch(MotionEvent.ACTION_UP, keyboard.getKey('w'));
        assertEquals("press w;input w;release w;", log.toString());
    }
}
