/*
 * Runs a fade-out, then a bounds change, then a fade-in, one after another. Ordering 1 is
 * sequential, and Fade modes 2 and 1 are out and in.
 */
package app.transition;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

public class DefaultTransitionSet extends TransitionSet {
    public DefaultTransitionSet() {
        initTransitions();
    }

    private void initTransitions() {
        setOrdering(1);
        addTransition(new Fade(2))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(1));
    }
}
