package com.baidu.simeji.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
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
    public void voiceItemOpensThePanelItsMicRepeatsItsDeleteAndPeriodEditAndThePopupSwitchesTheLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Session s = keyboardWithTheServersVoiceEngines();

        // The next input start finds the engine ready: the toolbar shows the item to a finger.
        s.restart();
        GLView item = InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_voice);
        assertEquals(View.VISIBLE, item.getVisibility());
        // Nothing said: the service hears no match.
        item.performClick();
        VoiceManager voice = VoiceManager.getInstance();
        Views.waitFor(voice::isVoiceInputShowing);
        VoiceSdkInputView panel = ReflectionHelpers.getField(voice, "voiceController");
        // The keyboard's previews are dismissed once their linger time is up; the panel on the
        // same layer stays.
        s.command("wait 2");
        assertTrue(panel.isShown());
        // One hint at a time, the finish label has its word, and the listening wave has room.
        assertEquals(View.GONE, panel.findViewById(R.id.voice_release_hint).getVisibility());
        assertEquals("Done", ((GLTextView) panel.findViewById(R.id.voice_bottom_finished)).getText().toString());
        assertTrue(panel.findViewById(R.id.ivSpeech).getWidth() > 1);

        // The no-match shows the error state; its mic starts a new session.
        Views.waitFor(() -> panel.findViewById(R.id.repeat_iv).getVisibility() == View.VISIBLE);
        // The server's update dialog, shown over the keyboard, takes the touches until Later closes it.
        s.command("tap Later");
        Files.write(new File(app.getFilesDir(), VoiceSdk.INPUT_FILE).toPath(), "good morning".getBytes());
        s.command("tap voice_middle_container");
        Views.waitFor(() -> "Good morning".contentEquals(s.field.getText()));
        // The session that heard speech ends: the panel goes back to idle, not left listening.
        Views.waitFor(() -> "Tap to speak English".contentEquals(((GLTextView) panel.findViewById(R.id.voice_tap_hint)).getText()));
        s.command("tap voice_bottom_delete");
        Views.waitFor(() -> "Good mornin".contentEquals(s.field.getText()));
        s.command("tap voice_bottom_period");
        Views.waitFor(() -> "Good mornin.".contentEquals(s.field.getText()));
        // After a session that heard speech, the mic starts the next one too; a new sentence
        // starts with a space and a capital.
        Files.write(new File(app.getFilesDir(), VoiceSdk.INPUT_FILE).toPath(), "hi".getBytes());
        s.command("tap voice_middle_container");
        Views.waitFor(() -> "Good mornin. Hi".contentEquals(s.field.getText()));
        assertTrue(panel.isShown());

        panel.findViewById(R.id.voice_language_container).performClick();
        VoiceLanguagePopup2 popup = ReflectionHelpers.getField(panel, "languagePopup");
        assertTrue(popup.isShowing());
        // It drops down from the language label, over the keys (it lay at the screen's top).
        android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) ((android.widget.PopupWindow) ReflectionHelpers.getField(popup, "popupWindow")).getContentView().getRootView().getLayoutParams();
        assertTrue(at.y >= InputViewSwitcher.getInstance().getKeyboardFrame().getTop());
        // A row's tap hands its engine to the popup's listener.
        VoiceSdkInputView.LanguageSelectListener rowTap = ReflectionHelpers.getField(popup, "itemListener");
        rowTap.onLanguageSelected(VoiceLanguageEngineUtil.getServerConfigList().get(1), 1);
        assertEquals("Hindi", voice.getSavedLanguage());
        assertEquals("Hindi", voice.getLastModel());

        // Job 7: another panel (the clipboard) closes the voice panel, whose top row lay over it.
        s.command("key -34");
        Views.waitFor(() -> !panel.isShown());
    }

    /** The language popup opened and closed again and again: once closed it no longer hears theme changes; open, it hears each once. */
    @Test
    public void languagePopupOpenedAgainHearsEachThemeChangeOnce() throws Exception {
        Session s = keyboardWithTheServersVoiceEngines();
        s.restart();
        InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_voice).performClick();
        Views.waitFor(VoiceManager.getInstance()::isVoiceInputShowing);
        VoiceSdkInputView panel = ReflectionHelpers.getField(VoiceManager.getInstance(), "voiceController");
        VoiceLanguagePopup2 popup = ReflectionHelpers.getField(panel, "languagePopup");
        java.util.List<?> listeners = ReflectionHelpers.getField(com.baidu.simeji.theme.ThemeManager.getInstance(), "listeners");
        for (int i = 0; i < 3; i++) {
            popup.show((com.baidu.simeji.SimejiIME) s.ime.get());
            Views.waitFor(popup::isShowing);
            assertEquals(1, java.util.Collections.frequency(listeners, popup));
            popup.dismiss();
        }
        Views.waitFor(() -> java.util.Collections.frequency(listeners, popup) == 0);
        s.command("key -34");
        Views.waitFor(() -> !panel.isShown());
    }

    /** Music playing is lowered while the panel listens and comes back to its level once the session ends. */
    @Test
    public void musicIsDuckedWhileVoiceInputListensAndRestoredAfterIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Shadows.shadowOf(audio).setIsMusicActive(true);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        Session s = keyboardWithTheServersVoiceEngines();
        s.restart();
        Files.write(new File(app.getFilesDir(), VoiceSdk.INPUT_FILE).toPath(), "good morning".getBytes());

        InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_voice).performClick();
        Views.waitFor(VoiceManager.getInstance()::isVoiceInputShowing);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Views.waitFor(() -> "Good morning".contentEquals(s.field.getText()));
        s.command("wait 1");
        Views.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 10);
    }

    /** The keyboard shown, the microphone granted, and the server's voice engines and languages fetched. */
    private static Session keyboardWithTheServersVoiceEngines() throws Exception {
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
        return s;
    }
}
