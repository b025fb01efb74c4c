/*
 * Every incoming broadcast, of any of the four actions, produces exactly one status broadcast. The
 * package name comes from the effect extra for the two session actions and from the "package"
 * extra for the player actions. The session id is always looked up in the static map, never read
 * from the incoming intent.
 */
package com.fenvaro.eqlibrary.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.audiofx.AudioEffect
import app.util.ActionNames

/**
 * Turns players' audio-session and metadata broadcasts into one in-app status broadcast carrying
 * a MusicInfo. Session ids from the open/close effect broadcasts are kept per player, so later
 * metadata reports from that player carry its session id.
 */
class MusicReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val packageName: String?
        when (action) {
            AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION -> {
                packageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME)
                if (packageName != null) {
                    // A missing session extra stores 0, the same value that is reported when no
                    // session is known.
                    sessions[packageName] = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0)
                }
            }
            AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION -> {
                packageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME)
                // Removing before the lookup below means the close broadcast itself reports
                // session 0.
                sessions.remove(packageName)
            }
            else -> packageName = intent.getStringExtra("package")
        }
        // An absent extra gives null, so receivers can tell "not said" apart from "stopped".
        val playing = if (intent.hasExtra("playing")) intent.getBooleanExtra("playing", false) else null
        // Example: after an open broadcast with session 42 from player P, a later metadata report
        // from P carries 42; after P's close it carries 0.
        val info = MusicInfo(
            packageName,
            intent.getStringExtra("track"),
            intent.getStringExtra("artist"),
            intent.getStringExtra("album"),
            playing,
            sessions[packageName] ?: 0
        )
        // setPackage keeps the status broadcast inside this app, where the receiver that
        // DataReceiverRegistrar registered picks it up.
        context.sendBroadcast(
            Intent(ActionNames.statusAction(context)).setPackage(context.packageName).putExtra("music", info)
        )
    }

    companion object {
        /**
         * The actions to register this receiver for.
         */
        @JvmField
        val ACTIONS = arrayOf(
            AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION,
            AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION,
            "com.android.music.metachanged",
            "com.android.music.playstatechanged"
        )

        // Player package name to its open audio session id; touched only on the main thread.
        private val sessions = HashMap<String?, Int>()

        /**
         * True while the player has an open session kept, so its session id may arrive after
         * its song info.
         */
        fun needsDelayedSession(packageName: String?): Boolean {
            return sessions.containsKey(packageName)
        }
    }
}
