/*
 * Declares the native rule that NativeAdsRegistry stores under key 300.
 */
package com.fenvaro.promotion.ads.admob.nativead

class SmallNativeAdsRule: BaseNativeAdsRule() {
    private val tag = SmallNativeAdsRule::class.java.simpleName

    fun getRuleId(): Int {
        return 300
    }
}
