package promo.sdk.ads.core.registry

/**
 * What the registry providers' create() returns.
 */
abstract class AdsRuleRegistry
