/*
 * Adds fixed per-frame deltas to the target's rotation while Tween.step counts frames and cycles.
 */
package ui.animation;

public class RotateTween extends Tween {

    protected float deltaX;
    protected float deltaY;
    protected float deltaZ;


    public RotateTween(float dx, float dy, float dz, int duration, int cycle, boolean reverse) {
        deltaX = dx;
        deltaY = dy;
        deltaZ = dz;
        this.duration = duration;
        repeatCount = cycle;
        this.reverse = reverse;
    }

    @Override
    public void step() {
        target.getRotation().x += deltaX;
        target.getRotation().y += deltaY;
        target.getRotation().z += deltaZ;
        super.step();
    }


    @Override
    public void reset() {
        super.reset();
        // For rotateTo, the current angle spread over duration is subtracted once: 90 over 30
        // frames from 30 gives 3 - 1 = 2 per frame, ending at 90.
        if (reverse) {
            deltaX -= target.getRotation().x / duration;
            deltaY -= target.getRotation().y / duration;
            deltaZ -= target.getRotation().z / duration;
            reverse = false;
        }
    }


}
