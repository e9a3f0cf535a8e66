/*
 * Holds one shared MediaPlayer for skin sound previews on the system stream. playPreview creates
 * the player on first use and resets it on later calls, and releasePlayer frees it so that the
 * next call builds a new one.
 */
package util;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app3.CommonApplication;
import prefs.SkinPreference;

public class SoundPreviewPlayer {
    private static MediaPlayer player;

    static MediaPlayer getPlayer() {
        return player;
    }

    public static void playPreview() {
        Application app = CommonApplication.requireApplication();
        // The stored value is a percentage, so the default 10 becomes 0.1 below.
        int volume = SkinPreference.getInt(app, "key_custom_skin_preview_music_volume", 10);
        if (player == null) {
            player = new MediaPlayer();
            float volumePercentage = volume / 100.0F;
            // The volume is applied only when the player is created, so a volume changed later
            // takes effect only after releasePlayer.
            player.setVolume(volumePercentage, volumePercentage);
            player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Returning false after the reset means MediaPlayer then calls its completion
                    // listener, if one is set.
                    SoundPreviewPlayer.getPlayer().reset();
                    return false;
                }
            });
        } else {
            player.reset();
        }
    }

    public static void releasePlayer() {
        if (player!=null){
            player.release();
            player = null;
        }
    }
}
