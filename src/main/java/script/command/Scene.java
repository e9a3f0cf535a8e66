package script.command;

import org.xmlpull.v1.XmlPullParser;

/**
 * A node of a 3D theme's scene file (theme/scene.xml): the scene, whose attributes configure it
 * (version, forceClip, autoSleep), and each of its layers, the first the background and the second
 * the overlay, which run the scene's script.
 */
public class Scene extends ScriptNode {

    /** The node the theme XML parser makes for a Scene element: its name and attributes, under its parent. */
    public static ScriptNode create(XmlPullParser parser, ScriptNode parent) {
        Scene node = new Scene();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            node.getAttributes().put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        node.setName(parser.getAttributeValue(null, "name"));
        node.setParent(parent);
        parent.getChildren().add(node);
        return node;
    }
}
