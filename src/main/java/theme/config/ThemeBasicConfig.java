package theme.config;

import java.util.Collections;
import java.util.Set;

import theme.ThemeConfig;

/**
 * What the theme XML parser reads as a 3D theme's scene: the scene file in the theme's folder,
 * whose Function and GlobalVar elements become the theme's script. The element classes of a
 * scene's node tree are not in this program, so no element is read as a node.
 */
public class ThemeBasicConfig implements ThemeConfig {
    @Override
    public String getFileName() {
        return "theme/scene.xml";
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
