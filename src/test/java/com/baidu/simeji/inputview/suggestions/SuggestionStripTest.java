package com.baidu.simeji.inputview.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;

import app.suggestion.SuggestionBar;
import app2.GLViewManager;
import com.facemoji.lite.indian.R;
import component.AppComponent;

import harness.Reflect;
import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Job 1: the strip's words for the typed word, a pick, the next words, a learned word. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionStripTest {

    private static MainSuggestionView strip() {
        return Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), MainSuggestionView.class);
    }

    /** The words the strip shows, left to right. */
    private static List<String> shown() {
        List<String> words = new ArrayList<>();
        MainSuggestionView strip = strip();
        if (strip != null) {
            for (SuggestedWordView v : strip.getWordViews()) {
                if (v.getVisibility() == View.VISIBLE && v.getSuggestion() != null) {
                    words.add(v.getSuggestion().word);
                }
            }
        }
        return words;
    }

    private static SuggestedWordView viewOf(String word) {
        for (SuggestedWordView v : strip().getWordViews()) {
            if (v.getSuggestion() != null && word.equals(v.getSuggestion().word)) {
                return v;
            }
        }
        throw new AssertionError(word + " not in " + shown());
    }

    @Test
    public void typedWordPickNextWordsAndALearnedWord() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();

        s.type("goo");
        assertTrue(shown().toString(), Bar.settle(() -> shown().contains("good")));
        // a misspelling gets its correction
        s.type("d morninf");
        assertTrue(shown().toString(), Bar.settle(() -> shown().contains("morning")));

        Bar.tap(viewOf("morning"));
        assertEquals("good morning ", s.field.getText().toString());
        // typed while the engine is still busy (a fast typist): the next words still follow
        // the word just typed
        CountDownLatch busy = new CountDownLatch(1);
        Object dictionary = Reflect.declaredField(AppComponent.getInstance().getSuggestionController(), "handler");
        ((Handler) Reflect.declaredField(dictionary, "handler")).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        s.type("good ");
        busy.countDown();
        assertTrue(shown().toString(), Bar.settle(() -> shown().contains("luck")));

        // a word no list has, typed twice, is offered for its first letters
        s.type("zorblax zorblax zorb");
        assertTrue(shown().toString(), Bar.settle(() -> shown().contains("zorblax")));

        // input started again on the field (back from another app): the bar is not left blank
        s.restart();
        assertTrue(Bar.settle(() -> InputViewSwitcher.getInstance().getCandidateMenu().isShown() || !shown().isEmpty()));
    }

    /** The more arrow's list lies over the keys (as the keys' shell does), and a word picked in it is typed. */
    @Test
    public void aWordPickedInTheMoreListIsTyped() {
        Session s = Session.quiet();
        s.startIme();
        s.type("th");
        GLView region = InputViewSwitcher.getInstance().getKeyboardRegion();
        assertTrue(shown().toString(), Bar.settle(() -> region.findViewById(R.id.candidate_more) != null
                && region.findViewById(R.id.candidate_more).isShown()));
        Bar.tap(region.findViewById(R.id.candidate_more));
        assertTrue(Bar.settle(() -> Bar.find(region, SuggestionBar.class) != null));
        Bar.rest();
        int[] list = new int[2];
        int[] shell = new int[2];
        Bar.find(region, SuggestionBar.class).getLocationInWindow(list);
        InputViewSwitcher.getInstance().getKeyboardGLShell().getLocationInWindow(shell);
        assertEquals(shell[1], list[1]);
        // the list's second row: a word the strip had no room for
        GLRecyclerView rows = (GLRecyclerView) Bar.find(region, SuggestionBar.class).findViewById(R.id.recycler_list);
        SuggestedWordView word = ((MainSuggestionView) rows.getChildAt(1)).getWordViews()[0];
        // a row starts with its first word, no emoji-search back arrow before it
        assertFalse(rows.getChildAt(1).findViewById(R.id.emoji_search_candidate_back).isShown());
        String picked = word.getSuggestion().word;
        // a finger rests on the word (pressed, it turns bold and the list is laid out again), then lifts
        int[] at = new int[2];
        word.getLocationInWindow(at);
        View window = GLViewManager.getInstance().getSurfaceView().getRootView();
        float x = at[0] + word.getWidth() / 2f;
        float y = at[1] + word.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Bar.rest();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        Bar.rest();
        assertEquals(picked + " ", s.field.getText().toString());
    }
}

