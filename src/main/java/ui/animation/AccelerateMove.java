/*
 * Moves the target by speed times the frame counter, read before Tween.step increments it, so with
 * speedX 2 the x shifts are 0, 2, 4 and the motion speeds up.
 */
package ui.animation;

public class AccelerateMove extends MoveTween {

    private float speedX;
    private float speedY;
    private float speedZ;

    public AccelerateMove(int duration, float vx, float vy, float vz) {
        super(0f, 0f, 0f, duration, 0, false);
        speedX = vx;
        speedY = vy;
        speedZ = vz;
    }

    @Override
    public void step() {
        target.getPosition().x += speedX * counter;
        target.getPosition().y += speedY * counter;
        target.getPosition().z += speedZ * counter;

        super.step();
    }

}
