/*
 * Returns the given flags with PendingIntent.FLAG_MUTABLE added on Android 12 (S) and later, and
 * unchanged on earlier versions.
 */
package util

import android.app.PendingIntent
import android.os.Build

object WindowFlags {
    @JvmStatic
    fun withExtraFlag(flag: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag or PendingIntent.FLAG_MUTABLE
        } else {
            flag
        }
    }
}
