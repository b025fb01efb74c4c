/*
 * Builds the broadcast action names that the app's senders and receivers share, so both sides
 * derive the same string from the package name. For package "a.b", statusAction gives
 * "a.b.MUSIC_STATUS" and songInfoAction gives "a.b.SONGINFO".
 */
package app.util

import android.content.Context

/**
 * In-app broadcast actions, each prefixed with the package name.
 */
class ActionNames {
    companion object {
        fun statusAction(context: Context): String {
            return context.packageName + ".MUSIC_STATUS"
        }

        fun resetAction(context: Context): String {
            return context.packageName + ".RESET_SONGINFO"
        }

        fun playingAction(context: Context): String {
            return context.packageName + ".PLAYING_STATE"
        }

        fun songInfoAction(context: Context): String {
            return context.packageName + ".SONGINFO"
        }
    }
}
