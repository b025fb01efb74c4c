// Stands in for Google's AdMob SDK (not served by any registry here); this is not the real SDK.
package com.google.android.gms.ads;

/**
 * Hears a full-screen ad being shown and dismissed, or failing to show; override what you need.
 */
public abstract class FullScreenContentCallback {
    /**
     * The SDK class also has onAdClicked and onAdImpression; this stub lacks them.
     */
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
