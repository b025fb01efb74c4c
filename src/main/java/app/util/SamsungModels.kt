/*
 * Tells whether Build.MANUFACTURER equals one fixed maker name, ignoring letter case.
 */
package app.util

import android.os.Build

class SamsungModels {
    companion object {
        fun check(): Boolean {
            return Build.MANUFACTURER.equals("samsung", ignoreCase = true)
        }
    }
}
