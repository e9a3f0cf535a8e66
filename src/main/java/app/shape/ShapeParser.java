package app.shape;

import java.util.Collections;
import java.util.Set;

import theme.ThemeConfig;

/**
 * What the theme XML parser reads as a 3D theme's shapes: the shape file in the theme's folder.
 * The element classes of a shape tree are not in this program, so no element is read as a node.
 */
public class ShapeParser implements ThemeConfig {
    @Override
    public String getFileName() {
        return "theme/shape.xml";
    }

    @Override
    public Set<String> getElementNames() {
        return Collections.emptySet();
    }

    @Override
    public String getClassPrefix() {
        return "script.command.";
    }
}
