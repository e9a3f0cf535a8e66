package harness;

import static harness.Views.waitFor;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.baidu.simeji.App;
import com.baidu.simeji.common.push.MessageService;
import com.baidu.simeji.voice.VoiceConfigFetcher;
import com.baidu.simeji.voice.VoiceManager;
import prefs.MainProcessPrefs;
import prefs.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

/**
 * The start's phone: with the system's voice typing among its input
 * methods, More features' "Voice input" leads to the input settings' voice switch, and the voice key,
 * the microphone denied before, hands over to it; the voice key's asker, finished on a denial, is not
 * resumed to ask again; a tap on a link's words inside the consent text opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceAndLinksTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private Session start() throws Exception {
        InputMethodManager imm = (InputMethodManager) App.requireInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        Shadows.shadowOf(imm).setInputMethodInfoList(Collections.singletonList(VoiceTyping.info()));
        Session s = new Session(new PrintStream(printed, true, "UTF-8"));
        s.live = true;
        s.startServer();
        s.startIme();
        return s;
    }

    @Test
    public void voiceInputRowLeadsToTheVoiceSwitch() throws Exception {
        UserPreference.putBoolean(App.requireInstance(), "key_use_had_agree_privacy", true);
        Session s = start();
        // The server's messages and voice config make the app's own speech engine ready.
        UserPreference.putString(App.requireInstance(), "key_channel", "test");
        MessageService.requestMessages();
        VoiceConfigFetcher.fetchEngineConfig();
        waitFor(() -> VoiceManager.getInstance().isVoiceSdkReady());
        s.command("activity .settings.MoreFeatureActivity");
        s.command("tap Voice input");
        waitFor(() -> s.activity != null && Views.findText(s.root(), "Auto punctuation in voice input") != null);
    }

    @Test
    @Config(shadows = PhoneInputMethod.class)
    public void voiceKeyWithTheMicrophoneDeniedSwitchesToVoiceTyping() throws Exception {
        // Three taps denied before: the app's own count of them.
        MainProcessPrefs.putInt(App.requireInstance(), "permission_tag", 4);
        Session s = start();
        PhoneInputMethod.session = s;
        InputMethodManager imm = (InputMethodManager) App.requireInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(VoiceTyping.info()));
        s.command("tap control_voice");
        waitFor(() -> printed.toString().contains("input method: switched to " + VoiceTyping.info().getId() + " (voice en_US)"));
    }

    @Test
    public void voiceKeysAskerFinishedOnItsDenialLeavesNoPermissionDialog() throws Exception {
        UserPreference.putBoolean(App.requireInstance(), "key_use_had_agree_privacy", true);
        Session s = start();
        s.command("tap control_voice");
        waitFor(() -> s.device().permissionDialog());
        s.command("deny RECORD_AUDIO");
        // Not resumed once finished, it asks no second time: no dialog is left over the keyboard.
        waitFor(() -> s.activity == null && !s.device().permissionDialog());
    }

    @Test
    public void linkInTheConsentTextOpensThePrivacyPage() throws Exception {
        Session s = start();
        s.command("activity .settings.guide.AgreeGuideActivity");
        s.command("tap Privacy Policy");
        waitFor(() -> printed.toString().contains("activity: com.baidu.simeji.settings.PrivacyActivity"));
    }
}
