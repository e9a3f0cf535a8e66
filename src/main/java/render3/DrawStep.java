/*
 * Contract for a rendering step that is prepared for a phase with a Transformer and draws a
 * DrawNode in that phase.
 */
package render3;

import render.Transformer;
import app.gl.view.DrawNode;

public interface DrawStep {
    public void prepare(int phase, Transformer t);

    public void draw(int phase, Transformer t, DrawNode node);
}
