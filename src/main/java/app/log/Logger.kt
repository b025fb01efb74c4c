/*
 * Sends info, warning and debug messages to logcat, all under the same fixed tag so one filter
 * finds them.
 */
package app.log

import android.util.Log

/**
 * Writes to logcat under one tag. A null message is logged as "null".
 */
object Logger {
    private const val TAG = "VolumeBooster"

    fun info(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    fun warn(msg: String?) {
        Log.w(TAG, msg.toString())
    }

    fun debug(msg: String?) {
        Log.d(TAG, msg.toString())
    }
}
