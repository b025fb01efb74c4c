package promo.sdk.ads.core.rule

/**
 * Parent of the native ad rules; it declares nothing.
 */
abstract class NativeAdsRule
