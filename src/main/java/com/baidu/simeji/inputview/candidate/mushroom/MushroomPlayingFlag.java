package com.baidu.simeji.inputview.candidate.mushroom;

/**
 * Whether the tools (mushroom) entry's animation is playing; each shown window starts it afresh.
 */
public final class MushroomPlayingFlag {
    private static volatile boolean playing;

    private MushroomPlayingFlag() {
    }

    public static void resetPlaying() {
        playing = false;
    }
}
