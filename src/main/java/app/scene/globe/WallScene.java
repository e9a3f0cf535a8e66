package app.scene.globe;

import app.scene.GameEngine;
import app.scene2.ContainerNode;
import app.scene2.CoordinateNode;
import effect.core.WallpaperEffect;
import script.command.ScriptRootNode;

/**
 * The base scene a 3D theme falls back to when it brings no config: one wall filling the view. It
 * runs no script of its own.
 */
public class WallScene extends WallpaperEffect {
    public WallScene(GameEngine engine) {
        super(engine);
        attach(new ScriptRootNode());
        ContainerNode scene = new ContainerNode(engine);
        // A size of -1 by -1 takes the view's size when the wall is first prepared.
        scene.addChild(new CoordinateNode(engine, -1, -1));
        addChild(scene);
        setScene(scene);
    }
}
