// Stands in for Google's AdMob SDK (not served by any registry here); this is not the real SDK.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Hears how InterstitialAd.load() ended; exactly one method is called, on the main looper.
 */
public abstract class InterstitialAdLoadCallback {
    /**
     * Declared directly here, whereas the SDK's InterstitialAdLoadCallback inherits both methods
     * from its generic AdLoadCallback superclass.
     */
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
