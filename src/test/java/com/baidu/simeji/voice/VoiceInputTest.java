package com.baidu.simeji.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.common.push.MessageService;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import prefs.UserPreference;
import speech.VoiceSdk;

/**
 * Job 8: the candidate bar's voice item opens the voice panel, the speech service's text is
 * committed, and the panel's language popup switches the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

    @Test
    public void voiceItemCommitsWhatWasSaidAndThePopupSwitchesTheLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Session s = Session.quiet();
        s.startServer();
        // The server's messages switch the engines on; its voice config names them.
        UserPreference.putString(app, "key_channel", "test");
        assertTrue(MessageService.requestMessages());
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        s.startIme();
        VoiceConfigFetcher.fetchEngineConfig();
        VoiceConfigFetcher.fetchEngineConfigList();
        Views.waitFor(() -> VoiceLanguageEngineUtil.getCachedConfig() != null
                && VoiceLanguageEngineUtil.getServerConfigList().size() >= 2);
        Files.write(new File(app.getFilesDir(), VoiceSdk.INPUT_FILE).toPath(), "good morning".getBytes());

        // The next input start finds the engine ready: the toolbar shows the item to a finger.
        s.restart();
        GLView item = InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_voice);
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        Views.waitFor(() -> VoiceManager.getInstance().isVoiceInputShowing() && "good morning".contentEquals(s.field.getText()));

        VoiceManager voice = VoiceManager.getInstance();
        VoiceSdkInputView panel = ReflectionHelpers.getField(voice, "voiceController");
        assertTrue(panel.getParent() != null && voice.isVoiceInputShowing());
        assertEquals("good morning", s.field.getText().toString());

        panel.findViewById(R.id.voice_language_container).performClick();
        VoiceLanguagePopup2 popup = ReflectionHelpers.getField(panel, "languagePopup");
        assertTrue(popup.isShowing());
        // A row's tap hands its engine to the popup's listener.
        VoiceSdkInputView.LanguageSelectListener rowTap = ReflectionHelpers.getField(popup, "itemListener");
        rowTap.onLanguageSelected(VoiceLanguageEngineUtil.getServerConfigList().get(1), 1);
        assertEquals("Hindi", voice.getSavedLanguage());
        assertEquals("Hindi", voice.getLastModel());
    }
}
