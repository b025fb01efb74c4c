/*
 * Callback pair that a full-screen ad calls as it appears and as it closes.
 */
package promo.sdk.ads.core.callback

/**
 * Hears a full-screen ad appear and then go away.
 */
interface AdShowListener {
    fun onShowed()

    fun onClosed()
}
