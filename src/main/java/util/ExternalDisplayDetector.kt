/*
 * Tracks whether the device has ever reported more than one display, using DisplayManager.
 * updateDisplayState sets the current flag and a sticky flag that stays true once set.
 * checkExternalDisplay refreshes before reading, whereas hasExternalDisplay only reads, so it
 * returns false until some refresh has seen a second display.
 */
package util

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import app3.CommonApplication

object ExternalDisplayDetector {

    /**
     * Volatile so a write on one thread is visible to readers on other threads.
     */
    @Volatile
    private var externalDisplayConnected: Boolean = false
    @Volatile
    private var hasExternalDisplayEver: Boolean = false

    @JvmStatic
    fun checkExternalDisplay(): Boolean {
        updateDisplayState()
        return hasExternalDisplay()
    }

    @JvmStatic
    fun hasExternalDisplay(): Boolean {
        return hasExternalDisplayEver
    }

    @JvmStatic
    fun isAndroid13OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    @JvmStatic
    fun updateDisplayState() {
        val app = CommonApplication.requireApplication()
        val displayManager = app.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager

        // For example, two displays set both flags true; a later check with one display clears
        // only externalDisplayConnected. A missing DisplayManager counts as no external display.
        if (displayManager != null && displayManager.displays.size > 1) {
            externalDisplayConnected = true
            hasExternalDisplayEver = true
        } else {
            externalDisplayConnected = false
        }
    }
}
