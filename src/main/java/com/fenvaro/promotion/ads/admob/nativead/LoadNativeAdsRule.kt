/*
 * Native rule under key 305, extending NativeAdsRule directly rather than BaseNativeAdsRule.
 */
package com.fenvaro.promotion.ads.admob.nativead

import promo.sdk.ads.core.rule.NativeAdsRule

class LoadNativeAdsRule: NativeAdsRule() {
    private val tag = LoadNativeAdsRule::class.java.simpleName

    fun getRuleId(): Int {
        return 305
    }
}
