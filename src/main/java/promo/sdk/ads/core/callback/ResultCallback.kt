/*
 * Generic callback that delivers one result of type T to its caller.
 */
package promo.sdk.ads.core.callback

interface ResultCallback<T> {
    fun onResult(result: T)
}
