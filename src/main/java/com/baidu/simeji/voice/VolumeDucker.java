/*
 * start() drops the music stream to the duck level, only while music plays louder than that level.
 * The duck level is zero, since the coefficient is 0. stop() raises the volume back in steps
 * through a Handler that holds the ducker weakly. savedVolume and ducked are shared between the
 * two calls. A pending step message tells start() that a restore is still running.
 */
package com.baidu.simeji.voice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Lowers the music volume while voice input runs and raises it back step by step afterwards.
 */
public class VolumeDucker implements VoiceStateListener {

    /**
     * The duck level is (int)(maxVolume * this), which is 0 for any maximum.
     */
    private static final float VOLUME_DUCK_COEFFICIENT = 0.0F;
    private static final int DELAY_DUCK_IN_MILLISECONDS = 100;
    /**
     * Each restore step adds this fraction of the gap between duck level and saved volume, plus
     * one.
     */
    private static final float STEP_PERCENT = 0.2F;

    private int savedVolume;
    private AudioManager audioManager;
    private int maxVolume;
    private boolean ducked;
    private VolumeHandler handler;

    public VolumeDucker(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        handler = new VolumeHandler(this);
    }

    /**
     * stop() undoes the duck and start() applies it.
     */
    @Override
    public void stop() {
        if (ducked) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Restores only if the volume is still at the duck level, so a volume the user changed
            // meanwhile is left alone. ducked is cleared either way.
            if ((int) (maxVolume * VOLUME_DUCK_COEFFICIENT) == currentVolume) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = currentVolume;
                msg.arg2 = savedVolume;
                handler.sendMessage(msg);
            }
            ducked = false;
        }
    }

    @Override
    public void start() {
        if (!ducked) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (audioManager.isMusicActive() && currentVolume > (int) (maxVolume * VOLUME_DUCK_COEFFICIENT)) {
                // Ducking again during a restore cancels the pending steps and keeps the old
                // savedVolume, because the current level is only part-way up.
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                } else {
                    savedVolume = currentVolume;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * VOLUME_DUCK_COEFFICIENT), 0);
                ducked = true;
            }
        }
    }

    private static class VolumeHandler extends Handler {
        private WeakReference<VolumeDucker> outerRef;

        VolumeHandler(VolumeDucker ducker) {
            outerRef = new WeakReference<>(ducker);
        }

        @Override
        public void handleMessage(Message msg) {
            VolumeDucker ducker = outerRef.get();
            // The restore ends here if the ducker has been collected.
            if (ducker == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    final int currentVolume = getAudioManager(ducker).getStreamVolume(AudioManager.STREAM_MUSIC);
                    final float percent = STEP_PERCENT;
                    final int msgArg1 = msg.arg1;
                    final int msgArg2 = msg.arg2;
                    // E.g. duck level 0 and saved 10 give a step of (int)(0.2*10+1)=3. The volume
                    // goes 0, 3, 6, 9, 100 ms apart. The next target of 12 reaches the saved
                    // value, so the volume is set to exactly 10.
                    final int targetVolume = currentVolume + (int) (percent * (msgArg2 - msgArg1) + 1);
                    if (targetVolume >= msgArg2) {
                        getAudioManager(ducker).setStreamVolume(AudioManager.STREAM_MUSIC, msgArg2, 0);
                    } else {
                        getAudioManager(ducker).setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                        Message nextMsg = Message.obtain();
                        nextMsg.what = 0;
                        nextMsg.arg1 = msgArg1;
                        nextMsg.arg2 = msgArg2;
                        sendMessageDelayed(nextMsg, DELAY_DUCK_IN_MILLISECONDS);
                    }
                    break;
                default:
            }
        }
    }

    static AudioManager getAudioManager(VolumeDucker ducker) {
        return ducker.audioManager;
    }
}
