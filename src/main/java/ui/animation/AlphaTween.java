/*
 * Adds a fixed alpha offset each frame, clamped to 0 to 255, before Tween.step counts the frame;
 * fadeIn and fadeOut build it.
 */
package ui.animation;

public class AlphaTween extends Tween {

    private float alphaOffset;

    public AlphaTween(float v, int duration, int repeatCount) {
        alphaOffset = v;
        this.duration = duration;
        this.repeatCount = repeatCount;
    }

    @Override
    public void step() {
        float a = target.getAlpha() + alphaOffset;
        if (a < 0) {
            a = 0;
        } else if (a > 255) {
            a = 255;
        }
        target.setAlpha(a);
        super.step();
    }

}
