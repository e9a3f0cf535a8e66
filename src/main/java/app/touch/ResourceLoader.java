/*
 * Parses the named stream from the engine's resource loader with ObjModelLoader and returns child
 * 0 of the built mesh as a ViewContainer.
 */
package app.touch;

import app.scene.GameEngine;
import app.scene3d.ViewContainer;
import mesh.obj.ObjModelLoader;

public class ResourceLoader {

    public static ViewContainer loadDocument(GameEngine engine, String name) {
        ObjModelLoader loader = new ObjModelLoader(null, 0);
        loader.load(engine.getResourceLoader().openStream(name));
        return (ViewContainer) loader.buildMesh().getChild(0);
    }
}
