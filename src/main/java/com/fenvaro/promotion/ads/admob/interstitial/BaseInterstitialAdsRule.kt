/*
 * Loads and shows AdMob interstitial ads for the core full-screen rule framework, keeping one
 * loaded ad in a single field. preload checks that ads are enabled and then hands off to the
 * inherited load. loadAd requests an ad for a given unit id and, on success, stores it. show
 * displays the stored ad and drops it once it is dismissed or fails to show, so isReady stays
 * false until the next load succeeds. Subclasses supply their unit ids through resolveAdUnitId.
 */
package com.fenvaro.promotion.ads.admob.interstitial

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import promo.sdk.ads.core.callback.AdShowListener
import promo.sdk.ads.core.callback.ResultCallback
import promo.sdk.ads.core.rule.FullScreenAdsRule

abstract class BaseInterstitialAdsRule : FullScreenAdsRule() {
    /**
     * The one loaded ad. Null means nothing is ready; clear and the dismiss and show-failure
     * callbacks reset it.
     */
    private var interstitialAd: InterstitialAd? = null


    override fun clear() {
        interstitialAd = null
    }

    /**
     * Returns false when ads are disabled or no ad is stored. Otherwise it shows the ad, attaches
     * callbacks that relay show and close events to listener, and returns true.
     */
    override fun show(activity: Activity, scenario: String, listener: AdShowListener?): Boolean {
        if (!isAdsEnabled(activity.application)) {
            return false
        }
        return interstitialAd?.let {
            it.show(activity)
            it.setFullScreenContentCallback(object : FullScreenContentCallback() {

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    // Clearing the field makes isReady false, so the same interstitial is not
                    // shown twice.
                    setInterstitial(null)
                    listener?.onClosed()
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    listener?.onShowed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    // An ad that failed to show is not shown again: it is dropped as on dismissal.
                    setInterstitial(null)
                    listener?.onClosed()
                }
            })
            // This returns from show itself because let is inline; the elvis false is reached only
            // when the field is null.
            return true
        } ?: false
    }

    override fun preload(context: Context, types: Int, listener: ResultCallback<Unit>?) {
        // If the application context is not an Application, the enabled check is skipped and
        // loading goes ahead.
        if (context.applicationContext is Application && !isAdsEnabled(context.applicationContext as Application)) {
            return
        }
        load(context, types, listener)
    }

    override fun isReady(): Boolean {
        return interstitialAd != null
    }

    /**
     * Failures pass only the error's string form to failedBlock. On success the ad is stored
     * before setLoading(false) and before the listener runs, so isReady is already true when the
     * listener is notified.
     */
    override fun loadAd(context: Context, adUnitId: String, listener: ResultCallback<Unit>?, failedBlock: (message: String) -> Unit) {
        val adRequest = AdRequest.Builder().run {
            // 请求非个性化广告
            val bundle = Bundle()
            bundle.putString("npa", "1")
            addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
            build()
        }
        InterstitialAd.load(context, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                failedBlock(loadAdError.toString())
            }

            override fun onAdLoaded(interstitial: InterstitialAd) {
                super.onAdLoaded(interstitial)
                setInterstitial(interstitial)
                setLoading(false)
                listener?.onResult(Unit)
            }
        })
    }


    protected fun setInterstitial(interstitial: InterstitialAd?) {
        this.interstitialAd = interstitial
    }

    /**
     * Returns an empty id when the application context is not an Application; otherwise it passes
     * types and resId to the inherited getAdUnitId.
     */
    protected fun resolveAdUnitId(context: Context, types: Int, resId: Int): String {
        return if (context.applicationContext is Application) getAdUnitId(
            context.applicationContext as Application, types, resId
        ) else ""
    }
}
