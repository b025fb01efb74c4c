/*
 * Starts and stops the shared output-mix equalizer: start leaves it flat and stop frees it.
 */
package app.common

import app.util.Equalizer

/**
 * Keeps the output-mix equalizer for the service's life.
 */
class EffectManager {
    fun start() {
        Equalizer.instance.reset()
    }

    fun stop() {
        Equalizer.instance.release()
    }
}
