package com.baidu.simeji.voice;

/**
 * Callback notified when voice input starts and when it stops.
 */
public interface VoiceStateListener {
    void start();
    void stop();
}
