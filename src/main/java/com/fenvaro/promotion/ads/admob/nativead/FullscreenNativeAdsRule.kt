/*
 * Declares the native rule that NativeAdsRegistry stores under key 306.
 */
package com.fenvaro.promotion.ads.admob.nativead

class FullscreenNativeAdsRule: BaseNativeAdsRule() {
    private val tag = FullscreenNativeAdsRule::class.java.simpleName

    fun getRuleId(): Int {
        return 306
    }
}
