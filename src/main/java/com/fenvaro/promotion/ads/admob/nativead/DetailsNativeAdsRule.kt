/*
 * Declares the native rule that NativeAdsRegistry stores under key 303.
 */
package com.fenvaro.promotion.ads.admob.nativead

class DetailsNativeAdsRule: BaseNativeAdsRule() {
    private val tag = DetailsNativeAdsRule::class.java.simpleName

    fun getRuleId(): Int {
        return 303
    }
}
