/*
 * Base for per-frame actions on an Actor; finish detaches the action from its target and returns
 * -1, which tweens store as their finished marker.
 */
package ui.animation;

import app.scene2.Actor;

public abstract class Action {

    protected Actor target;

    public abstract void step();

    public void setTarget(Actor actor) {
        target = actor;
    }

    public abstract void onStart();


    public int finish() {
        if (target != null) {
            target.removeAnimator(this);
        }
        return -1;
    }
}
