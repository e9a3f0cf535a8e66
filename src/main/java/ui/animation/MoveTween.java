/*
 * Shifts the target's position by fixed per-frame deltas and lets Tween.step count frames and
 * cycles.
 */
package ui.animation;

public class MoveTween extends Tween {

    protected float deltaX;
    protected float deltaY;
    protected float deltaZ;


    public MoveTween(float dx, float dy, float dz, int duration, int cycle, boolean reverse) {
        deltaX = dx;
        deltaY = dy;
        deltaZ = dz;
        this.duration = duration;
        repeatCount = cycle;
        this.reverse = reverse;
    }

    @Override
    public void step() {
        target.getPosition().x += deltaX;
        target.getPosition().y += deltaY;
        target.getPosition().z += deltaZ;
        super.step();
    }

    @Override
    public void reset() {
        super.reset();
        // Turn an absolute target into per-frame steps from the current position.
        if (reverse) {
            // For moveTo to x 100 over 10 frames from x 40, deltaX starts at 10 and becomes 10 - 4
            // = 6, ending at 100; clearing reverse stops later resets subtracting again.
            deltaX -= target.getPosition().x / duration;
            deltaY -= target.getPosition().y / duration;
            deltaZ -= target.getPosition().z / duration;
            reverse = false;
        }
    }

}
