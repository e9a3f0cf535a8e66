/*
 * Static shortcuts that each return one boolean read from an app-wide singleton: the feature
 * config, a registry subscription, or the input view manager listener's floating or listening
 * state.
 */
package util2;

import app.subs.SubRegistry;
import app3.InputViewManager;
import component.AppComponent;

public class FeatureChecks {
    public static boolean isPrimaryFeatureEnabled() {
        return AppComponent.getInstance().getFeatureConfig().isEnabled();
    }

    public static boolean isSubFeatureEnabled() {
        return SubRegistry.getInstance().getCoolFontSub().isEnabled();
    }

    public static boolean isKeyboardFeatureEnabled() {
        return InputViewManager.getInstance().getListener().isFloating();
    }

    public static boolean isScreenFeatureEnabled() {
        return InputViewManager.getInstance().getListener().isListening();
    }
}
