/*
 * Declares the native rule that NativeAdsRegistry stores under key 304.
 */
package com.fenvaro.promotion.ads.admob.nativead

class BannerNativeAdsRule: BaseNativeAdsRule() {
    private val tag = BannerNativeAdsRule::class.java.simpleName

    fun getRuleId(): Int {
        return 304
    }
}
