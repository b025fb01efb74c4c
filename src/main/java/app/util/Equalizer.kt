/*
 * Wraps one platform equalizer that is shared process-wide through instance; reset and release are
 * synchronized on it, so they never interleave.
 */
package app.util

import app.log.Logger
import android.media.audiofx.Equalizer as AudioEqualizer

/**
 * Holds one android Equalizer on the output mix (session 0) and keeps it flat.
 */
class Equalizer {
    private var equalizer: AudioEqualizer? = null

    /**
     * Creates the equalizer if there is none, then sets every band to 0 mB.
     */
    @Synchronized
    fun reset() {
        try {
            if (equalizer == null) {
                // Uses priority 0 on session 0. If construction throws, the field stays null and
                // the next reset tries again.
                equalizer = AudioEqualizer(0, 0)
            }
            val eq = equalizer!!
            // With five bands this sets bands 0 to 4 to level 0.
            for (band in 0 until eq.numberOfBands.toInt()) {
                eq.setBandLevel(band.toShort(), 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.warn(e.message)
        }
    }

    @Synchronized
    fun release() {
        try {
            equalizer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.warn(e.message)
        }
        // Cleared even when release throws, so the next reset builds a new equalizer.
        equalizer = null
    }

    companion object {
        val instance: Equalizer = Equalizer()
    }
}
