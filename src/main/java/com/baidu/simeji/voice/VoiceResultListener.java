package com.baidu.simeji.voice;

import app.input2.ComposingState;

/**
 * Callback that receives a finished voice result as a ComposingState.
 */
public interface VoiceResultListener {
    void onResult(final ComposingState result);
}
