package util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

import appcontext.AppContextHolder;

/**
 * Whether a second (external) display is attached, as Android 13 and later let the keyboard show
 * on one: checked now, or as last recorded by updateDisplayState.
 */
public final class ExternalDisplayDetector {
    private static volatile boolean externalDisplay;

    private ExternalDisplayDetector() {
    }

    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /** Asks the display manager now. */
    public static boolean checkExternalDisplay() {
        Context context = AppContextHolder.getContext();
        DisplayManager manager = context == null ? null : (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (Display display : manager.getDisplays()) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                return true;
            }
        }
        return false;
    }

    /** Records the current state (on a configuration change) for hasExternalDisplay. */
    public static void updateDisplayState() {
        externalDisplay = checkExternalDisplay();
    }

    public static boolean hasExternalDisplay() {
        return externalDisplay;
    }
}
