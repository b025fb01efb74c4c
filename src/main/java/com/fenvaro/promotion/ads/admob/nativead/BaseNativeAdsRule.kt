/*
 * Shared parent for most native rules; it adds nothing to NativeAdsRule.
 */
package com.fenvaro.promotion.ads.admob.nativead

import promo.sdk.ads.core.rule.NativeAdsRule

abstract class BaseNativeAdsRule: NativeAdsRule()
