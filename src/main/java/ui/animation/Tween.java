/*
 * Counts frames for an animation on an Actor, repeats or finishes it, and builds concrete tweens
 * from factory methods or a comma-separated text spec. Each step increments counter; at duration,
 * advance either starts another cycle with counter back at 0 or calls finish, which detaches the
 * tween and leaves counter at -1, the finished state. Subclasses change the target before calling
 * super.step. Because setTarget resets counters, a tween must be bound to a target before it runs.
 */
package ui.animation;

import app.scene2.Actor;
import app.script3.ScreenUnits;

import java.util.ArrayList;

public class Tween extends Action {

    /**
     * Frames done in the current cycle, or -1 once finished.
     */
    protected int counter = 0;
    protected int duration = 60;
    /**
     * Cycles already repeated; advance compares it with repeatCount.
     */
    protected int cycle = 0;
    protected int repeatCount = 0;
    /**
     * When true, the first reset in a subclass turns absolute end values into per-frame deltas,
     * then clears it.
     */
    protected boolean reverse = false;

    public Tween(int duration) {
        this.duration = duration;
    }

    public Tween() {

    }

    /**
     * Spreads a full 0 to 255 alpha change over t frames: t 30 adds 8.5 per frame.
     */
    public static Tween fadeIn(float t) {
        return new AlphaTween(255f / t, (int) t, 0);
    }

    public static Tween repeatBlink(float t, float r) {
        ArrayList<Tween> seq = new ArrayList<Tween>();
        // The cast applies to t before the division, so t 61 gives two 30-frame halves.
        int dur = (int) t / 2;
        seq.add(fadeOut(dur));
        seq.add(fadeIn(dur));
        return new Sequence(seq, (int) r);
    }

    public static Tween blink(float t) {
        ArrayList<Tween> seq = new ArrayList<Tween>();
        int dur = (int) t / 2;
        seq.add(fadeOut(dur));
        seq.add(fadeIn(dur));
        return new Sequence(seq);
    }

    /**
     * Divides the total change by t for per-frame deltas: 100 over 20 frames adds 5 each frame.
     * The duration is t truncated to int, so a fractional t makes the total differ.
     */
    public static Tween moveBy(float dx, float dy, float dz, float t) {
        return new MoveTween(dx / t, dy / t, dz / t, (int) t, 0, false);
    }

    public static Tween repeatMoveBy(float dx, float dy, float dz, float t, float r) {
        return new MoveTween(dx / t, dy / t, dz / t, (int) t, (int) r, false);
    }

    /**
     * Parses every comma-separated value as a float, then picks the factory by exact action name.
     * For example, MoveBy with 10dp,0,0,30 moves by ScreenUnits.toDp of 10 over 30 frames. An
     * unknown name returns null, too few values throw ArrayIndexOutOfBoundsException, and a
     * non-number throws NumberFormatException.
     */
    public static Tween fromSpec(String action, String spec) {
        String[] parts = spec.split(",");
        float[] vals = new float[parts.length];
        for (int i = 0; i < vals.length; i++) {
            // A value containing dp has the suffix stripped and is converted with
            // ScreenUnits.toDp.
            boolean dp = parts[i].indexOf("dp") > -1;
            if (dp) {
                parts[i] = parts[i].replace("dp", "");
                vals[i] = ScreenUnits.toDp(Float.parseFloat(parts[i]));
            } else {
                vals[i] = Float.parseFloat(parts[i]);

            }

        }
        if (action.equals("MoveBy")) {
            return Tween.moveBy(vals[0], vals[1], vals[2], vals[3]);
        } else if (action.equals("MoveTo")) {
            return Tween.moveTo(vals[0], vals[1], vals[2], vals[3]);
        } else if (action.equals("RepeatMoveBy")) {
            return Tween.repeatMoveBy(vals[0], vals[1], vals[2], vals[3], vals[4]);
        } else if (action.equals("RotateBy")) {
            return Tween.rotateBy(vals[0], vals[1], vals[2], vals[3]);
        } else if (action.equals("RotateTo")) {
            return Tween.rotateTo(vals[0], vals[1], vals[2], vals[3]);
        } else if (action.equals("RepeatRotateBy")) {
            return Tween.repeatRotateBy(vals[0], vals[1], vals[2], vals[3], vals[4]);
        } else if (action.equals("ScaleBy")) {
            return Tween.scaleBy(vals[0], vals[1], vals[2], vals[3]);
        } else if (action.equals("ScaleTo")) {
            return Tween.scaleTo(vals[0], vals[1], vals[2], vals[3]);
        } else if (action.equals("RepeatScaleBy")) {
            return Tween.repeatScaleBy(vals[0], vals[1], vals[2], vals[3], vals[4]);
        } else if (action.equals("FadeIn")) {
            return Tween.fadeIn(vals[0]);
        } else if (action.equals("FadeOut")) {
            return Tween.fadeOut(vals[0]);
        } else if (action.equals("Blink")) {
            return Tween.blink(vals[0]);
        } else if (action.equals("RepeatBlink")) {
            return Tween.repeatBlink(vals[0], vals[1]);
        } else if (action.equals("Wait")) {
            return Tween.wait(vals[0]);
        } else if (action.equals("AccMoveBy")) {
            return Tween.accMoveBy(vals[0], vals[1], vals[2], vals[3]);
        } else if (action.equals("Shaking")) {
            return Tween.shaking(vals[0], vals[1], vals[2], vals[3]);
        }
        return null;
    }

    public static Tween fadeOut(float t) {
        return new AlphaTween(-255f / t, (int) t, 0);
    }

    /**
     * Passes the end position as if it were a distance; reverse true makes MoveTween.reset
     * subtract the start position once a target is set.
     */
    public static Tween moveTo(float dx, float dy, float dz, float t) {
        return new MoveTween(dx / t, dy / t, dz / t, (int) t, 0, true);
    }

    public static Tween repeatRotateBy(float dx, float dy, float dz, float t, float r) {
        return new RotateTween(dx / t, dy / t, dz / t, (int) t, (int) r, false);
    }

    public static Tween rotateBy(float dx, float dy, float dz, float t) {
        return new RotateTween(dx / t, dy / t, dz / t, (int) t, 0, false);
    }

    public static Tween repeatScaleBy(float dx, float dy, float dz, float t, float r) {
        return new ScaleTween(dx / t, dy / t, dz / t, (int) t, (int) r, false);
    }

    /**
     * A plain Tween changes nothing on the target and only counts t frames.
     */
    public static Tween wait(float t) {
        return new Tween((int) t);
    }

    public static Tween rotateTo(float dx, float dy, float dz, float t) {
        return new RotateTween(dx / t, dy / t, dz / t, (int) t, 0, true);
    }

    public static Tween scaleBy(float dx, float dy, float dz, float t) {
        return new ScaleTween(dx / t, dy / t, dz / t, (int) t, 0, false);
    }

    public static Tween scaleTo(float dx, float dy, float dz, float t) {
        return new ScaleTween(dx / t, dy / t, dz / t, (int) t, 0, true);
    }

    /**
     * Unlike the other factories, the velocities are not divided by the duration.
     */
    public static Tween accMoveBy(float vx, float vy, float vz, float dur) {
        return new AccelerateMove((int) dur, vx, vy, vz);
    }

    /**
     * The amplitudes are passed as given; Shake replaces the deltas with random steps each frame.
     */
    public static Tween shaking(float fx, float fy, float fz, float dur) {
        return new Shake(fx, fy, fz, (int) dur, 0, false);
    }

    @Override
    public void setTarget(Actor actor) {
        super.setTarget(actor);
        // Resetting here lets tweens built with reverse read the new target's current values.
        reset();
    }

    public void step() {

        if (paused) {
            return;
        }

        if (isFinished()) {
            return;
        }

        counter++;
        // Reaching duration ends the cycle, and advance supplies the next counter value: 0 to
        // count again or -1 once finished.
        if (counter >= duration) {
            counter = advance();
        }
    }

    public void onStart() {

    }

    public void reset() {
        counter = 0;
        cycle = 0;
    }

    protected boolean paused = false;

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    // A repeat count of -1 repeats forever.
    public int advance() {
        int retval = 0;
        // With repeatCount 2, cycle goes from 0 to 1 to 2 and the third call finishes, so the
        // tween runs three cycles in all.
        if (cycle >= repeatCount && repeatCount != -1) {
            retval = finish();
        } else {
            cycle++;
        }
        return retval;
    }

    public boolean isFinished() {
        return counter == -1;
    }
}
