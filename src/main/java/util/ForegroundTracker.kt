/*
 * Reports whether any activity of the app is currently started, using activity lifecycle
 * callbacks. register must be called for counting to begin; until then isAppForeground stays
 * false. Each register call adds another listener, and each listener counts every start and stop.
 */
package util

import android.app.Activity
import android.app.Application
import android.os.Bundle

object ForegroundTracker {

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; it is not
     * synchronized.
     */
    private var foregroundCount = 0

    private var isForeground = false

    @JvmStatic
    fun register(application: Application?) {
        // A null application registers nothing.
        application?.registerActivityLifecycleCallbacks(LifecycleListener())
    }

    @JvmStatic
    val isAppForeground: Boolean
        get() = isForeground

    class LifecycleListener: Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            foregroundCount += 1
            // For example, A starts (count 1, foreground), B starts (2), A stops (1, still
            // foreground), then B stops (0, background).
            if (!isForeground && foregroundCount > 0) isForeground = true
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            foregroundCount -= 1
            if (foregroundCount <= 0 && isForeground) isForeground = false
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }
}
