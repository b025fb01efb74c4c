/*
 * Builds the registry of interstitial rules. The private constructor leaves
 * createProvider().create() as the way to obtain one, and create fills it by calling
 * registerRules. Each rule is stored in the inherited fullScreenRules map under its getRuleId, so
 * keys 100, 102 and 103 map to the three rules.
 */
package com.fenvaro.promotion.ads.admob.interstitial

import promo.sdk.ads.core.registry.AdsRuleRegistry
import promo.sdk.ads.core.registry.FullScreenRuleRegistry

class InterstitialRuleRegistry private constructor() : FullScreenRuleRegistry() {
    companion object InterstitialRegistryFactory {
        fun createProvider(): InterstitialRegistryProvider {
            return InterstitialRegistryProvider()
        }
    }

    fun registerRules() {
        CommonInterstitialAdsRule().also {
            fullScreenRules()[it.getRuleId()] = it
        }
        LaunchInterstitialAdsRule().also {
            fullScreenRules()[it.getRuleId()] = it
        }
        RewardedInterstitialAdsRule().also {
            fullScreenRules()[it.getRuleId()] = it
        }
    }


    class InterstitialRegistryProvider {
        fun create(): AdsRuleRegistry {
            return InterstitialRuleRegistry().also { it.registerRules() }
        }
    }

}
