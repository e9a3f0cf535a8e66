/*
 * Callbacks for voice state changes: listening start and stop, and the prepared, loading and
 * playing flags.
 */
package com.baidu.simeji.voice;

public interface VoiceStateListener2 {

    void onListeningStart();

    void onPreparedChanged(boolean prepared);

    void onListeningStop();

    void onLoadingChanged(boolean loading);

    void onPlayingChanged(boolean playing);
}
