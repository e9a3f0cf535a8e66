/*
 * Holds pending key codes, timing and flag state for a voice session around a VoiceController;
 * reset() returns every field except the controller to its initial value.
 */
package com.baidu.simeji.voice;

import java.util.LinkedList;

public class VoiceInputTracker {

    private LinkedList<Integer> pendingKeyCodes = new LinkedList<>();
    private long lastEventTime = 0;
    private long startTime = 0;
    private boolean isRecording = false;
    private boolean isCancelled = false;
    private int eventCount = 0;
    private VoiceController voiceController;

    public VoiceInputTracker(VoiceController voiceController) {
        this.voiceController = voiceController;
    }

    public void reset() {
        lastEventTime = 0;
        isRecording = false;
        startTime = 0;
        isCancelled = false;
        eventCount = 0;

        pendingKeyCodes.clear();
    }
}
