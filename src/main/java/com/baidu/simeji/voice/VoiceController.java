/*
 * Declares the operations a voice input view offers its owner: state listener registration,
 * session control, visibility and volume.
 */
package com.baidu.simeji.voice;

public interface VoiceController {

    void setVoiceListener(VoiceStateListener2 voiceListener);

    void pause();

    void setEnabled(boolean enabled);

    void cancel();

    void setMuted(boolean muted);

    void reset();

    void show();

    void hide();

    void showVoiceView(boolean enabled);

    void setVolume(float volume);
}
