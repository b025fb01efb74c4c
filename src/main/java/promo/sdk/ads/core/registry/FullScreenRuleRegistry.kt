/*
 * Rules keep their insertion order, so iterating fullScreenRules yields them in the order they
 * were registered; putting an existing id replaces that rule.
 */
package promo.sdk.ads.core.registry

import promo.sdk.ads.core.rule.FullScreenAdsRule

/**
 * Keeps full-screen rules by rule id; subclasses fill the map.
 */
abstract class FullScreenRuleRegistry : AdsRuleRegistry() {
    private val rules: MutableMap<Int, FullScreenAdsRule> = LinkedHashMap()

    /**
     * The registry's own map, not a copy: writes to it register rules.
     */
    fun fullScreenRules(): MutableMap<Int, FullScreenAdsRule> {
        return rules
    }
}
