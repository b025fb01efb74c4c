/*
 * Declares the native rule that NativeAdsRegistry stores under key 301.
 */
package com.fenvaro.promotion.ads.admob.nativead

class Medium1NativeAdsRule : BaseNativeAdsRule() {
    private val tag = Medium1NativeAdsRule::class.java.simpleName

    fun getRuleId(): Int {
        return 301
    }
}
