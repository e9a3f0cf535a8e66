package app.animation;

import app.drawable.dynamic.DynamicDrawable;

/**
 * Maps FeatureAnimator's tilt to one of a dynamic drawable's frames and asks the drawable for it.
 */
public class FrameCallback {

    private final DynamicDrawable drawable;
    private final int frameCount;

    public FrameCallback(DynamicDrawable drawable, int frameCount) {
        this.drawable = drawable;
        this.frameCount = frameCount;
    }

    /** Tilt -1..1 to a frame, the middle one (frameCount / 2) for 0. */
    int indexForTilt(float tilt) {
        int mid = frameCount / 2;
        return Math.max(0, Math.min(frameCount - 1, mid + Math.round(tilt * mid)));
    }

    void onFrame(int index) {
        if (frameCount > 0 && index >= 0 && index < frameCount) {
            drawable.requestFrame(index);
        }
    }
}
