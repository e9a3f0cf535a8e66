package effect.core;

import app.scene.GameEngine;
import app.scene2.Actor;
import app.scene2.ContainerNode;
import app.scene3d.TextureLoader;
import app.script3.ValueRegistry;

import java.util.ArrayList;

/**
 * Holds actors and fans lifecycle calls out to them. ready turns true once any added child has a
 * visible descendant, and nothing here resets it.
 */
public class EffectGroup {
    private ArrayList<Actor> children;
    private boolean ready;
    protected GameEngine context;
    private ContainerNode scene;
    /** The script's settings-change listener on the process-wide registry, removed at destroy. */
    protected ValueRegistry.ChangeListener changeListener;

    public EffectGroup(GameEngine context) {
        this.ready = false;
        this.context = context;
        this.children = new ArrayList<>();
    }

    public final void dispatchRender(TextureLoader loader) {
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).setTexture(loader);
        }
    }

    public void setScene(ContainerNode scene) {
        this.scene = scene;
    }

    public final void addChild(Actor node) {
        this.children.add(node);
        if (node.hasVisibleDescendant()) {
            this.ready = true;
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    public ContainerNode getScene() {
        return this.scene;
    }

    /**
     * Disposes every child before clearing the list, and takes the settings-change listener off the
     * registry. context is null afterwards, so subclass code that uses it must not run after destroy.
     */
    public void destroy() {
        ValueRegistry.getInstance().removeListener(this.changeListener);
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).dispose();
        }
        this.children.clear();
        this.context = null;
    }

    public void resumeChildren() {
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).onLoad();
        }
    }

    public void pauseChildren() {
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).onEnter();
        }
    }
}
