package app.scene.globe;

import app.scene.GameEngine;
import app.scene2.ContainerNode;
import app.scene2.ScaledSprite;
import app.script3.ScreenUnits;
import effect.core.ScriptedEffect;
import script.command.ScriptRootNode;

/**
 * The overlay scene a 3D theme falls back to when it brings no config: a globe, a quarter of the
 * screen wide, in the middle of the view. It runs no script of its own.
 */
public class GlobeScene extends ScriptedEffect {
    public GlobeScene(GameEngine engine) {
        super(engine);
        initialize(new ScriptRootNode());
        ContainerNode scene = new ContainerNode(engine);
        scene.addChild(new ScaledSprite(engine, ScreenUnits.getScreenWidth() / 8f, 24, 12));
        addChild(scene);
        setScene(scene);
    }
}
