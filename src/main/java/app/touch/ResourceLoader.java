package app.touch;

import app.scene.GameEngine;
import app.scene3d.ViewContainer;
import mesh.obj.ObjModelLoader;

public class ResourceLoader {

    /**
     * Returns the first child of the built mesh; the cast fails if that child is not a
     * ViewContainer.
     */
    public static ViewContainer loadDocument(GameEngine engine, String keyboard) {
        ObjModelLoader loader = new ObjModelLoader(null, 0);
        loader.load(engine.getResourceLoader().openStream(keyboard));
        return (ViewContainer) loader.buildMesh().getChild(0);
    }
}
