package app.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomSettingsEntryView;
import com.baidu.simeji.translate.TranslateContainerView;
import com.baidu.simeji.widget.WheelView;
import com.facemoji.lite.indian.R;

import gdpr.ShareStatusPrefs;
import harness.Session;
import harness.Views;
import server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Job 9, with job 4's consent: the tools' translate entry asks for consent once, then the
 * translate bar translates the typed text through the server into the pair chosen in
 * LanguageSelectDialog and sends the result to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateBarTest {

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedTextIsTranslatedIntoTheChosenPairAndSent() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        // The keyboard is touched: its windows are in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);

        // Another field: the first input finishes and a new one starts before the grid opens.
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        // The tools grid's translate entry.
        InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_mushroom).performClick();
        Views.waitFor(() -> Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class) != null);
        Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class)
                .findViewById(R.id.sub_candidate_translate).performClick();
        Views.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.gdprBtnYes).performClick();
        Views.waitFor(() -> InputViewSwitcher.getInstance().getEmojiPopup().isShowing());
        assertTrue(ShareStatusPrefs.isShareEnabled());
        TranslatePopup popup = InputViewSwitcher.getInstance().getEmojiPopup();
        assertTrue(popup.isShowing());
        TranslateContainerView bar = ReflectionHelpers.getField(popup, "containerView");

        // The greyed TRANSLATE on an empty box types nothing; the keys' codes, as the keyboard's
        // listener takes them, go into the box.
        bar.findViewById(R.id.bottom_layout).performClick();
        "hello friend".chars().forEach(s::sendCode);
        assertEquals("hello friend", ((TextView) bar.findViewById(R.id.translate_input)).getText().toString());

        TranslateManager manager = ReflectionHelpers.getField(InputViewSwitcher.getInstance(), "translateManager");
        Views.waitFor(() -> ((Map<?, ?>) ReflectionHelpers.getField(manager, "targetLangs")).containsKey("Español"));
        bar.findViewById(R.id.lang_container).performClick();
        Views.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
        Dialog pair = ShadowDialog.getLatestDialog();
        ((WheelView) pair.findViewById(R.id.initial_lang)).setSeletion(1);
        ((WheelView) pair.findViewById(R.id.target_lang)).setSeletion(1);
        pair.findViewById(R.id.ok_btn).performClick();
        Views.waitFor(() -> !pair.isShowing());

        bar.findViewById(R.id.bottom_layout).performClick();
        TextView result = bar.findViewById(R.id.translate_result);
        Views.waitFor(() -> "hola amigo".contentEquals(result.getText()));
        // The bar grows to hold the result's row below the input.
        View display = bar.findViewById(R.id.display_container);
        Views.waitFor(() -> result.getHeight() > 0 && display.getBottom() <= bar.getHeight());
        bar.findViewById(R.id.bottom_layout).performClick();
        Views.waitFor(() -> "hola amigo ".contentEquals(s.field.getText()));
        assertEquals("hola amigo ", s.field.getText().toString());
        // Sent, the box cleared (the ✕) takes the keys again.
        bar.findViewById(R.id.input_clear).performClick();
        "ok".chars().forEach(s::sendCode);
        assertEquals("ok", ((TextView) bar.findViewById(R.id.translate_input)).getText().toString());
        assertEquals("hola amigo ", s.field.getText().toString());

        // The pair changed while a translation is on its way: that answer is dropped, and the next
        // tap translates into the new pair.
        ReplacementServer server = ReflectionHelpers.getField(s, "server");
        ReplacementServer.Endpoint words = ((Map<String, ReplacementServer.Endpoint>) ReflectionHelpers.getField(server, "routes")).get("/translate");
        Semaphore answer = new Semaphore(0);
        server.route("/translate", request -> { answer.acquireUninterruptibly(); return words.handle(request); });
        bar.findViewById(R.id.input_clear).performClick();
        "hello friend".chars().forEach(s::sendCode);
        Object sent = ReflectionHelpers.getField(manager, "currentRequest");
        bar.findViewById(R.id.bottom_layout).performClick();
        Views.waitFor(() -> ReflectionHelpers.getField(manager, "currentRequest") != sent);
        bar.findViewById(R.id.lang_container).performClick();
        Views.waitFor(() -> ShadowDialog.getLatestDialog() != pair && ShadowDialog.getLatestDialog().isShowing());
        Dialog french = ShadowDialog.getLatestDialog();
        ((WheelView) french.findViewById(R.id.target_lang)).setSeletion(((List<String>) ReflectionHelpers.getField(french, "targetItems")).indexOf("Français"));
        french.findViewById(R.id.ok_btn).performClick();
        Views.waitFor(() -> !french.isShowing());
        server.route("/translate", words);
        answer.release();
        bar.findViewById(R.id.bottom_layout).performClick();
        Views.waitFor(() -> "bonjour ami".contentEquals(result.getText()));

        // Job 11: the Emoji target gives a word's emoji from the keyboard's dictionary, each once.
        bar.findViewById(R.id.input_clear).performClick();
        "party".chars().forEach(s::sendCode);
        bar.findViewById(R.id.lang_container).performClick();
        Views.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        Dialog emoji = ShadowDialog.getLatestDialog();
        List<String> targets = ReflectionHelpers.getField(emoji, "targetItems");
        ((WheelView) emoji.findViewById(R.id.target_lang)).setSeletion(targets.indexOf(emoji.getContext().getString(R.string.translate_emoji)));
        emoji.findViewById(R.id.ok_btn).performClick();
        bar.findViewById(R.id.bottom_layout).performClick();
        // The lookup waits its 500 ms on the dictionary's thread: the clock has to move.
        Bar.settle(() -> "\uD83C\uDF89\uD83E\uDD73".contentEquals(result.getText()));
        assertEquals("\uD83C\uDF89\uD83E\uDD73", result.getText().toString());
    }

    @Test
    public void rejectedConsentKeepsTheBarClosedAndIsAskedAgain() throws Exception {
        Session s = Session.quiet();
        s.startIme();
        InputViewSwitcher.getInstance().getCandidateController().requestConvenientView();
        Views.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.gdprBtnNo).performClick();
        Views.waitFor(() -> !consent.isShowing());
        assertFalse(ShareStatusPrefs.isShareEnabled());
        assertFalse(InputViewSwitcher.getInstance().getEmojiPopup().isShowing());

        InputViewSwitcher.getInstance().getCandidateController().requestConvenientView();
        Views.waitFor(() -> ShadowDialog.getLatestDialog() != consent && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != consent && ShadowDialog.getLatestDialog().isShowing());
    }
}
