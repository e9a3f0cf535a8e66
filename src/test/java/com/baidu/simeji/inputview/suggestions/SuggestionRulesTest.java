/*
 * Drives the keyboard through a harness Session on Robolectric and checks the suggestion strip's
 * rules. In a password field nothing is shown, corrected or learned. On space, a known word stays
 * as typed and a misspelt one is corrected. Switches flipped on the input settings screen reach
 * the next keyboard, and e-mail and URL fields offer their own completions. Each test starts a
 * quiet session and the IME, shows the keyboard on a fresh field of a chosen input type, types,
 * then waits on the strip's views or on the composer's last answer before asserting.
 */
package com.baidu.simeji.inputview.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.view.View;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.settings.SettingsActivity;

import app.keyboard.action.ViewState;
import app.settings.InputSettingsFragment;
import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.UserPreference;

/**
 * The strip's rules: no words in a password field; a field's own typing is not learned there;
 * correction on space; the input settings; a field's own hints.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionRulesTest {

    /**
     * True when the strip exists and at least one of its word views is both visible and holding a
     * suggestion; a strip not found under the keyboard region counts as showing nothing, so a
     * missing bar and an empty one read alike.
     */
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

    /**
     * Returns the visible word view whose suggestion is exactly the given word, or null; a missing
     * strip becomes an empty array so the loop simply finds nothing, and tests can compare the
     * returned view by identity with the strip's first view.
     */
    private static SuggestedWordView shown(String word) {
        MainSuggestionView strip = Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), MainSuggestionView.class);
        for (SuggestedWordView v : strip == null ? new SuggestedWordView[0] : strip.getWordViews()) {
            if (v.getVisibility() == View.VISIBLE && v.getSuggestion() != null && word.equals(v.getSuggestion().word)) {
                return v;
            }
        }
        return null;
    }

    /** The engine's words for the word typed have reached the input logic. */
    private static boolean answered(String typed) {
        // Compares against the typedWord of the composer's current suggestions, so a wait on it
        // ends only once the engine has answered for this exact word; in a password field the
        // strip stays empty, so only this can tell that the answer arrived.
        return typed.equals(InputViewSwitcher.getInstance().getIme().controller.composer.getSuggestions().typedWord);
    }

    @Test
    public void aPasswordFieldShowsNoWordsWhereATextFieldDoes() {
        Session s = Session.quiet();
        s.startIme();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        s.type("goo");
        assertEquals("goo", s.field.getText().toString());
        // Here settle must come back false: the letters reached the field, yet no word may appear
        // for them in the password field.
        assertFalse(Bar.settle(() -> showsWords(), 10));

        // The same letters in a plain text field then do bring words, so the empty strip above is
        // down to the password variation and not to a slow engine.
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        s.type("goo");
        assertTrue(Bar.settle(() -> showsWords()));
    }

    /** Job 9: a word of the list (one its next-word pairs name) stays as typed on space. */
    @Test
    public void aKnownWordStaysAsTypedOnSpace() {
        Session s = Session.quiet();
        s.startIme();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        s.type("i am");
        // Waiting until the engine has answered for "am" makes the space below act on a finished
        // suggestion list; without it the space could race the lookup and the result would depend
        // on timing.
        Views.waitFor(() -> answered("am"));
        s.type(" ");
        assertEquals("i am ", s.field.getText().toString());
    }

    /** Job 9: a misspelt word is corrected on space; a password is neither corrected nor learned. */
    @Test
    public void aWordIsCorrectedOnSpaceAndAPasswordIsNeitherCorrectedNorLearned() {
        Session s = Session.quiet();
        s.startIme();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // "zyxwq" is a word no list has and "teh" a misspelling; in the password field neither may
        // be replaced on space, and neither may be learned for the later field.
        s.type("zyxwq teh");
        Views.waitFor(() -> answered("teh"));
        s.type(" ");
        assertEquals("zyxwq teh ", s.field.getText().toString());

        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        s.type("teh");
        Views.waitFor(() -> answered("teh"));
        // In the text field the space turns "teh" into "the", so the field reads "the zyx" once
        // the next letters are typed.
        s.type(" zyx");
        assertEquals("the zyx", s.field.getText().toString());
        Views.waitFor(() -> shown("zyx") != null);
        // "zyx" itself is offered, but "zyxwq", typed only into the password field, must not be,
        // showing the password's words were not learned.
        assertTrue(shown("zyxwq") == null);
    }

    /** The input settings screen, as a user who agreed to the privacy policy opens it. */
    private static PreferenceFragment openInputSettings() {
        // Stored before buildActivity so the agreement is already in place when the settings
        // activity is created and shows the fragment named by the extra.
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra(SettingsActivity.EXTRA_FRAGMENT_TAG, InputSettingsFragment.TAG)).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(InputSettingsFragment.TAG);
    }

    /** Job 30: the input settings screen's switches reach the keyboard shown next. */
    @Test
    public void theInputSettingsSwitchesReachTheKeyboard() {
        Session s = Session.quiet();
        s.startIme();
        PreferenceFragment fragment = openInputSettings();
        // setChecked changes each switch as a tap would, and all of this happens before any
        // keyboard is shown on the next field.
        for (String key : new String[] {"auto_cap", "auto_correction", "show_suggestions"}) {
            ((CheckBoxPreference) fragment.findPreference(key)).setChecked(false);
        }
        ((CheckBoxPreference) fragment.findPreference("symbol_hint")).setChecked(true);

        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES));
        // Waited for rather than asserted, since the keyboard for the new field is built after
        // showOn returns.
        Views.waitFor(() -> InputViewSwitcher.getInstance().getCurrentKeyboard().viewState.isNoSettingsKey);
        assertEquals(ViewState.ELEMENT_ALPHABET, InputViewSwitcher.getInstance().getCurrentKeyboard().viewState.kind);
        s.type("teh");
        Views.waitFor(() -> answered("teh"));
        // With show_suggestions off the strip stays empty even after the engine has answered.
        assertFalse(showsWords());
        s.type(" ");
        // With auto_correction off the space leaves "teh" as typed, and with auto_cap off it
        // starts lower-case although the field asks for sentence capitals.
        assertEquals("teh ", s.field.getText().toString());
    }

    /** Job 30: next words switched off, a word and its space leave the bar empty. */
    @Test
    public void withNextWordsOffTheBarEmptiesAfterAWord() {
        Session s = Session.quiet();
        s.startIme();
        PreferenceFragment fragment = openInputSettings();
        ((CheckBoxPreference) fragment.findPreference("next_word_prediction")).setChecked(false);

        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        s.type("goo");
        // The strip must first show "good" for "goo", so the empty strip later is down to the
        // next-word switch and not to suggestions being off altogether.
        Views.waitFor(() -> shown("good") != null);
        s.type("d ");
        // After "good " the strip would otherwise hold next words; with next_word_prediction off
        // it must empty.
        Views.waitFor(() -> !showsWords());
        assertEquals("good ", s.field.getText().toString());
    }

    /** Job 12: e-mail suffixes after an '@' in an e-mail field, domains in a URL field; a pick completes the text. */
    @Test
    public void anEmailFieldOffersSuffixesAndAUrlFieldDomains() {
        Session s = Session.quiet();
        s.startIme();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        s.type("name");
        s.sendCode(-2);
        s.type("@");
        s.sendCode(-2);
        Views.waitFor(() -> shown("@hotmail.com") != null);
        Bar.tap(shown("@hotmail.com"));
        Views.waitFor(() -> "name@hotmail.com".equals(s.field.getText().toString()));
        // the suffix used comes first next time
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        s.type("bo");
        s.sendCode(-2);
        s.type("@");
        // Comparing the view returned by shown with the strip's first view checks position, not
        // mere presence, once "bo@" is typed.
        Views.waitFor(() -> shown("@hotmail.com") != null && Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(),
                MainSuggestionView.class).getWordViews()[0] == shown("@hotmail.com"));

        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI));
        s.type("google");
        // In the URL field a domain is offered with no '@' typed, and the pick is appended to the
        // typed name.
        Views.waitFor(() -> shown(".com") != null);
        Bar.tap(shown(".com"));
        Views.waitFor(() -> "google.com".equals(s.field.getText().toString()));
    }
}
