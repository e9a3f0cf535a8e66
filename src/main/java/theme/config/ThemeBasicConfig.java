package theme.config;

import java.util.Collections;
import java.util.Set;

import theme.ThemeConfig;

/**
 * What the theme XML parser reads as a 3D theme's scene: the scene file in the theme's folder,
 * whose Function and GlobalVar elements become the theme's script. Its Scene elements (the scene
 * and its layers, script.command.Scene) are its nodes, and so are a layer's own (its node tree,
 * built by app.scene.NodeFactory by their attributes: a model, an image or a container).
 */
public class ThemeBasicConfig implements ThemeConfig {
    @Override
    public String getFileName() {
        return "theme/scene.xml";
    }

    @Override
    public Set<String> getElementNames() {
        return Collections.singleton("Scene");
    }

    @Override
    public String getClassPrefix() {
        return "script.command.";
    }
}
