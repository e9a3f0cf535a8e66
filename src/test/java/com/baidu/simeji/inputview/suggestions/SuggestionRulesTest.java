package com.baidu.simeji.inputview.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The strip's rules: no words in a password field; a field's own typing is not learned there. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionRulesTest {

    private static boolean showsWords() {
        MainSuggestionView strip = Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), MainSuggestionView.class);
        if (strip != null) {
            for (SuggestedWordView v : strip.getWordViews()) {
                if (v.getVisibility() == View.VISIBLE && v.getSuggestion() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aPasswordFieldShowsNoWordsWhereATextFieldDoes() {
        Session s = Session.quiet();
        s.startIme();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        s.type("goo");
        assertEquals("goo", s.field.getText().toString());
        assertFalse(Bar.settle(() -> showsWords(), 10));

        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        s.type("goo");
        assertTrue(Bar.settle(() -> showsWords()));
    }
}
