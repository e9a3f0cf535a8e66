/*
 * Mutable flag for whether key previews are shown, readable directly or through getEnabled and
 * setEnabled.
 */
package keypreview;

public class ToggleState {
    public boolean showPreview;

    public ToggleState() {
    }

    public boolean getEnabled() {
        return showPreview;
    }

    public void setEnabled(boolean enabled) {
        this.showPreview = enabled;
    }
}
