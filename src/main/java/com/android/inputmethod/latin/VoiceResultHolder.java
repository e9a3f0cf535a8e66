package com.android.inputmethod.latin;

/**
 * The voice input's result an editor shows, kept by its RichInputConnection: VoiceWordLogManager
 * sets it when a voice result was committed and clears it when the voice session is over.
 */
public class VoiceResultHolder {
    private Object result;

    /** Records the voice result shown in the editor; null once it is committed and final. */
    public void setResult(Object result) {
        this.result = result;
    }

    /** Forgets the voice result (the voice session ended). */
    public void clear() {
        result = null;
    }
}
