/*
 * Configures an interstitial rule that inherits all loading and showing logic and supplies only a
 * tag, registry key 100, and primary, secondary and fallback unit ids from string resources.
 */
package com.fenvaro.promotion.ads.admob.interstitial

import android.content.Context
import com.fenvaro.promotion.ads.admob.R

class CommonInterstitialAdsRule: BaseInterstitialAdsRule() {
    private val tag = CommonInterstitialAdsRule::class.java.simpleName
    override fun getTag(): String {
        return tag
    }

    /**
     * InterstitialRuleRegistry uses this as the map key, so it must differ from the other
     * interstitial rules' ids.
     */
    fun getRuleId(): Int {
        return 100
    }

    override fun getPrimaryAdUnitId(context: Context, types: Int): String {
        return resolveAdUnitId(context, types, R.string.INTERSTITIAL_COMMON_ID_01)
    }

    override fun getSecondaryAdUnitId(context: Context, types: Int): String {
        return resolveAdUnitId(context, types, R.string.INTERSTITIAL_COMMON_ID_02)
    }

    override fun getFallbackAdUnitId(context: Context, types: Int): String {
        return resolveAdUnitId(context, types, R.string.INTERSTITIAL_COMMON_ID_00)
    }
}
