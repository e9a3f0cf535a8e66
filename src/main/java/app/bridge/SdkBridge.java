/*
 * Forwards a readiness check and a voice-setting submission to the listener held by the
 * InputViewManager singleton.
 */
package app.bridge;

import androidx.annotation.NonNull;

import app.voice.VoiceSetting;
import app3.InputViewManager;

public class SdkBridge {
    public boolean isReady() {
        return InputViewManager.getInstance().getListener().isInitialized();
    }

    public boolean submit(@NonNull VoiceSetting voiceSetting) {
        return InputViewManager.getInstance().getListener().showGdprDialog(voiceSetting.listener, voiceSetting.text);
    }
}
