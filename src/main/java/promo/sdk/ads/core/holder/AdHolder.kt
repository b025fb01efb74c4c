package promo.sdk.ads.core.holder

/**
 * Holds one loaded ad and the view that displays it.
 */
abstract class AdHolder {
    /**
     * The view that displays the ad.
     */
    abstract fun getView(): Any

    /**
     * Releases the ad; the holder is not used afterwards.
     */
    abstract fun destroy()
}
