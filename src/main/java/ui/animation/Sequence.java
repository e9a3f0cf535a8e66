/*
 * Plays a list of tweens in order by adding each to the target as its own animator once the
 * previous one reports finished. Its own step only decides when to start the next, and index, not
 * counter, tracks progress.
 */
package ui.animation;

import java.util.ArrayList;

public class Sequence extends Tween {

    private ArrayList<Tween> actions;
    private int index;
    private Tween current;

    public Sequence(ArrayList<Tween> act) {
        actions = act;
        reset();
    }

    public Sequence(ArrayList<Tween> act, int repeatCount) {
        this(act);
        this.repeatCount = repeatCount;
    }

    @Override
    public void step() {
        if (!paused && !isFinished() && (current == null || current.isFinished())) {

            if (index < actions.size()) {
                current = actions.get(index);
                index++;
                if (target != null) {
                    target.addAnimator(current);
                }
            } else {
                // advance returns 0 to replay the list from its first tween for another cycle, or
                // -1 from finish, which isFinished reads.
                index = advance();
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        current = null;
        index = 0;
    }

    @Override
    public boolean isFinished() {
        return index == -1;
    }
}
