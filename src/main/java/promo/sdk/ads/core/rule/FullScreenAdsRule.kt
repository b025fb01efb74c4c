/*
 * Runs each ad load as a chain of up to three attempts, using the primary, secondary and fallback
 * ad unit ids, through the subclass's loadAd. Each attempt's failure block starts the next one.
 * One flag, shared by load and setLoading, keeps a second load from starting. It is set before the
 * first attempt and cleared only through setLoading(false): by the subclass on success, or by load
 * itself after the third failure. A load call made while the flag is set is dropped, and its
 * listener is never called.
 */
package promo.sdk.ads.core.rule

import android.app.Activity
import android.app.Application
import android.content.Context
import promo.sdk.ads.core.callback.AdShowListener
import promo.sdk.ads.core.callback.ResultCallback

/**
 * A full-screen ad slot: subclasses load and show one ad, this class chooses which ad unit id
 * to try and keeps a second load from starting while one is in progress.
 */
abstract class FullScreenAdsRule {
    /**
     * Nothing else in this class resets it; clear(), show() and isReady() leave it alone. If a
     * subclass's loadAd ends without calling setLoading(false) or its failure block, every later
     * load is dropped.
     */
    private var loadInProgress = false

    abstract fun getTag(): String

    /**
     * Drops any loaded ad.
     */
    abstract fun clear()

    /**
     * Returns whether the ad was shown.
     */
    abstract fun show(activity: Activity, scenario: String, listener: AdShowListener?): Boolean

    abstract fun preload(context: Context, types: Int, listener: ResultCallback<Unit>?)

    abstract fun isReady(): Boolean

    /**
     * Loads one ad from [adUnitId]; on success it calls setLoading(false) and then the listener,
     * on failure only [failedBlock].
     */
    abstract fun loadAd(context: Context, adUnitId: String, listener: ResultCallback<Unit>?, failedBlock: (message: String) -> Unit)

    abstract fun getPrimaryAdUnitId(context: Context, types: Int): String

    abstract fun getSecondaryAdUnitId(context: Context, types: Int): String

    abstract fun getFallbackAdUnitId(context: Context, types: Int): String

    /**
     * Tries the primary ad unit id, on failure the secondary, then the fallback; after the third
     * failure the load ends without calling the listener. Returns at once while a load is in
     * progress.
     */
    protected fun load(context: Context, types: Int, listener: ResultCallback<Unit>?) {
        if (loadInProgress) {
            return
        }
        setLoading(true)
        // The same listener goes to all three attempts, so only the attempt that succeeds calls
        // it. For example, if the primary fails and the secondary loads, the listener runs once
        // and the fallback id is never asked for.
        loadAd(context, getPrimaryAdUnitId(context, types), listener) {
            loadAd(context, getSecondaryAdUnitId(context, types), listener) {
                loadAd(context, getFallbackAdUnitId(context, types), listener) {
                    // The flag is cleared only after the fallback also fails, so the next load
                    // starts again from the primary id.
                    setLoading(false)
                }
            }
        }
    }

    protected fun setLoading(loading: Boolean) {
        loadInProgress = loading
    }

    /**
     * Reads the string resource [resId]; [types] does not change which one is read.
     */
    protected fun getAdUnitId(application: Application, types: Int, resId: Int): String {
        return application.getString(resId)
    }

    /**
     * Always true: nothing in this app turns ads off.
     */
    protected fun isAdsEnabled(application: Application): Boolean {
        return true
    }
}
