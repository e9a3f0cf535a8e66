package app.shape;

import theme.config.ThemeBasicConfig;

/**
 * What the theme XML parser reads as a 3D theme's shapes: the shape file in the theme's folder.
 * The element classes of a shape tree are not in this program, so no element is read as a node.
 */
public class ShapeParser extends ThemeBasicConfig {
    @Override
    public String getFileName() {
        return "theme/shape.xml";
    }
}
