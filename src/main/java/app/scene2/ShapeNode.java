/*
 * Sprite whose mesh is loaded by ResourceLoader.loadDocument from the given url while the node is
 * being constructed.
 */
package app.scene2;

import app.scene.GameEngine;
import app.touch.ResourceLoader;

public class ShapeNode extends TexturedSprite {
    public ShapeNode(GameEngine engine, String url) {
        super(engine);
        this.setNode(ResourceLoader.loadDocument(engine, url));
    }
}
