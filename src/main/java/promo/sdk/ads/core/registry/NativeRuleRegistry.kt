/*
 * Rules keep their insertion order, so nativeRules iterates in registration order; reusing an id
 * replaces the earlier rule.
 */
package promo.sdk.ads.core.registry

import promo.sdk.ads.core.rule.NativeAdsRule

/**
 * Keeps native rules by rule id; subclasses fill the map.
 */
abstract class NativeRuleRegistry : AdsRuleRegistry() {
    private val rules: MutableMap<Int, NativeAdsRule> = LinkedHashMap()

    /**
     * The registry's own map, not a copy: writes to it register rules.
     */
    fun nativeRules(): MutableMap<Int, NativeAdsRule> {
        return rules
    }
}
