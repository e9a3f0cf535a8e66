/*
 * Two-call on/off contract; LayerGroup uses it to gate its drawing and touches.
 */
package render.layer;

public interface Activatable {
    void activate();
    void deactivate();
}
