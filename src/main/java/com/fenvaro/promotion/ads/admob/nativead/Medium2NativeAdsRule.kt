/*
 * Declares the native rule that NativeAdsRegistry stores under key 302.
 */
package com.fenvaro.promotion.ads.admob.nativead

class Medium2NativeAdsRule: BaseNativeAdsRule() {
    private val tag = Medium2NativeAdsRule::class.java.simpleName

    fun getRuleId(): Int {
        return 302
    }
}
