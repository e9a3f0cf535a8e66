/*
 * Adds fixed per-frame deltas to the target's scale while Tween.step counts frames and cycles.
 */
package ui.animation;

public class ScaleTween extends Tween {

    protected float deltaX;
    protected float deltaY;
    protected float deltaZ;


    public ScaleTween(float dx, float dy, float dz, int duration, int cycle, boolean reverse) {
        deltaX = dx;
        deltaY = dy;
        deltaZ = dz;
        this.duration = duration;
        repeatCount = cycle;
        this.reverse = reverse;
    }

    @Override
    public void step() {
        target.getScale().x += deltaX;
        target.getScale().y += deltaY;
        target.getScale().z += deltaZ;
        super.step();
    }

    @Override
    public void reset() {
        super.reset();
        // For scaleTo, the first reset makes the deltas reach an absolute scale: 2 over 4 frames
        // from 1 gives 0.5 - 0.25 = 0.25 per frame.
        if (reverse) {
            deltaX -= target.getScale().x / duration;
            deltaY -= target.getScale().y / duration;
            deltaZ -= target.getScale().z / duration;
            reverse = false;
        }
    }

}
