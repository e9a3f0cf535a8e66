package imeapi;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.simeji.voice.VoiceResultListener;

/**
 * What the app component asks of the running input-method service: text, the panel over the
 * keyboard, voice input and the editor (ImeCallbackAdapter answers for SimejiIME).
 */
public interface ImeCallback {
    void commitText(String text);

    void closePanel();

    boolean isTextViewConnection();

    InputConnection getInputConnection();

    boolean isInputViewShown();

    void resetInput();

    int getKeyboardMode();

    boolean isKeyboardShown();

    boolean isVoiceReady();

    void stopVoice();

    boolean isVoiceEnabled();

    boolean isVoiceRunning();

    void dismissVoice();

    void setVoiceResultListener(VoiceResultListener listener);

    void startVoice();

    int[] mapKeyCodes(int[] keyCodes);

    boolean isVoiceActive();

    void onVoiceError(int errorCode);

    boolean handleText(String text);

    void setSearchMode(int mode);

    EditorInfo getEditorInfo();

    boolean isPanelShown();

    void openPanel();

    View getPanelView();

    boolean needsInputReset();

    boolean isPredictionOn();

    void attachPanel(Context context, View panelView);
}
