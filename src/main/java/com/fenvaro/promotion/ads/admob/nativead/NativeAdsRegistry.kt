/*
 * Builds the registry of native rules. The private constructor leaves
 * NativeRegistryProvider.create, reached through createProvider, as the way to get one, and create
 * calls registerRules before returning it. registerRules stores seven rules in the inherited
 * nativeRules map, keyed by getRuleId with ids 300 through 306.
 */
package com.fenvaro.promotion.ads.admob.nativead

import promo.sdk.ads.core.registry.AdsRuleRegistry
import promo.sdk.ads.core.registry.NativeRuleRegistry

class NativeAdsRegistry private constructor() : NativeRuleRegistry() {
    companion object NativeRegistryFactory {
        fun createProvider(): NativeRegistryProvider {
            return NativeRegistryProvider()
        }
    }

    fun registerRules() {
        Medium1NativeAdsRule().also {
            nativeRules()[it.getRuleId()] = it
        }
        Medium2NativeAdsRule().also {
            nativeRules()[it.getRuleId()] = it
        }
        DetailsNativeAdsRule().also {
            nativeRules()[it.getRuleId()] = it
        }
        SmallNativeAdsRule().also {
            nativeRules()[it.getRuleId()] = it
        }
        BannerNativeAdsRule().also {
            nativeRules()[it.getRuleId()] = it
        }
        // This rule is registered like the others even though it does not extend
        // BaseNativeAdsRule.
        LoadNativeAdsRule().also {
            nativeRules()[it.getRuleId()] = it
        }
        FullscreenNativeAdsRule().also {
            nativeRules()[it.getRuleId()] = it
        }
    }


    class NativeRegistryProvider {
        fun create(): AdsRuleRegistry {
            return NativeAdsRegistry().also { it.registerRules() }
        }
    }
}
