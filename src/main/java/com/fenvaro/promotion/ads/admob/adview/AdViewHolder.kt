package com.fenvaro.promotion.ads.admob.adview

import com.google.android.gms.ads.i_2
import promo.sdk.ads.core.holder.AdHolder

/**
 * Wraps a single ad view; destroy() passes the call to that view.
 */
class AdViewHolder(private val adView: i_2): AdHolder() {
    override fun getView(): Any {
        return adView
    }

    override fun destroy() {
        adView.a()
    }
}
