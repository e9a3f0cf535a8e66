/*
 * Turns script nodes into scene actors. createNode picks the actor type from the attributes.
 * buildNode applies the attributes, binds the script named by "name" and adds the actor to the
 * effect group. buildTree repeats this depth first for each child.
 */
package app.scene;

import java.util.List;
import java.util.Map;

import app.scene2.Actor;
import app.scene2.ContainerNode;
import app.scene2.CoordinateNode;
import app.scene2.ShapeNode;
import app.scene2.TexturedSprite;
import effect.core.EffectGroup;
import screen.ScreenMetrics;
import script.command.ScriptNode;

public class NodeFactory {
    public static Actor createNode(GameEngine engine, ScriptNode scriptNode) {
        float w = ScreenMetrics.scaleMedium15;
        float h = ScreenMetrics.scaleMedium15;
        Actor node = null;
        Map<String, String> attrs = scriptNode.getAttributes();
        // "model" takes precedence over "texture", and a node with neither becomes a plain
        // container. A texture node needs numeric width and height: width "10" gives 10 ×
        // scaleMedium15, and a missing or non-numeric value makes Float.parseFloat throw.
        if (attrs.containsKey("model")) {
            node = new ShapeNode(engine, attrs.get("model"));
        } else if (attrs.containsKey("texture")) {
            node = new CoordinateNode(engine, w * Float.parseFloat(attrs.get("width")), h * Float.parseFloat(attrs.get("height")));
        } else {
            node = new ContainerNode(engine);
        }
        return node;
    }

    public static Actor buildNode(GameEngine engine, ScriptNode scriptNode, EffectGroup parent) {
        Map<String, String> attrs = scriptNode.getAttributes();
        Actor rootNode = NodeFactory.createNode(engine, scriptNode);
        if (rootNode instanceof TexturedSprite) {
            TexturedSprite.applyAttributes(attrs, (TexturedSprite) rootNode);
        } else {
            Actor.applyAttributes(attrs, rootNode);
        }
        rootNode.bindScript(attrs.get("name"));
        parent.addChild(rootNode);
        return rootNode;
    }

    public static Actor buildTree(GameEngine engine, ScriptNode node, EffectGroup parent) {
        Actor rootNode = buildNode(engine, node, parent);
        List<ScriptNode> children = node.getChildren();
        if (children != null && children.size() > 0) {
            // Each descendant is added both to the effect group and to its parent container. A
            // node with children must be a ContainerNode, or the cast throws ClassCastException.
            for (ScriptNode n : children) {
                ((ContainerNode) rootNode).addChild(buildTree(engine, n, parent));
            }
        }
        return rootNode;
    }
}
