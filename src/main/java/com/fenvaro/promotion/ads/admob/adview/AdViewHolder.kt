/*
 * Wraps an AdMob AdView so the shared holder can expose it and destroy it.
 */
package com.fenvaro.promotion.ads.admob.adview

import com.google.android.gms.ads.AdView
import promo.sdk.ads.core.holder.AdHolder

class AdViewHolder(private val adView: AdView): AdHolder() {
    override fun getView(): Any {
        return adView
    }

    override fun destroy() {
        adView.destroy()
    }
}
