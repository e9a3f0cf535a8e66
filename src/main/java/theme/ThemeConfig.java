/*
 * Supplies the descriptor file name, node element names and the reflective class-name prefix.
 */
package theme;

import java.util.Set;

public interface ThemeConfig {
    String getFileName();

    Set<String> getElementNames();

    String getClassPrefix();
}
