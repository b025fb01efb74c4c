// Stands in for Google's AdMob SDK (not served by any registry here); this is not the real SDK.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.function.Consumer;

/**
 * An interstitial that displays nothing: loading fails only for an empty ad unit id, and
 * showing reports the ad shown and then dismissed, or failed to show on a finishing activity.
 */
public final class InterstitialAd {
    /** This stand-in's code for a request it refuses (an empty ad unit id). */
    private static final int INVALID_REQUEST = 1;
    /** This stand-in's code for a show on an activity that is finishing or destroyed. */
    private static final int ACTIVITY_GONE = 2;

    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    /**
     * Posts the result to callback on the main looper: a LoadAdError when adUnitId is empty,
     * a new InterstitialAd otherwise.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The SDK loads over the network and can fail for other reasons; here any non-empty id
        // succeeds without a request.
        if (adUnitId == null || adUnitId.isEmpty()) {
            LoadAdError error = new LoadAdError(INVALID_REQUEST, "The ad unit id is empty.");
            mainHandler.post(() -> callback.onAdFailedToLoad(error));
        } else {
            InterstitialAd ad = new InterstitialAd();
            mainHandler.post(() -> callback.onAdLoaded(ad));
        }
    }

    /**
     * Posts "shown" and then "dismissed" on the main looper, or only "failed to show" when the
     * activity is finishing or destroyed. Each reaches the callback set when it runs, so a
     * callback set right after show() still hears it.
     */
    public void show(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            AdError error = new AdError(ACTIVITY_GONE, "The activity is finishing.");
            report(callback -> callback.onAdFailedToShowFullScreenContent(error));
            return;
        }
        report(FullScreenContentCallback::onAdShowedFullScreenContent);
        report(FullScreenContentCallback::onAdDismissedFullScreenContent);
    }

    /** Posts event on the main looper, to the callback set when it runs, if any. */
    private void report(Consumer<FullScreenContentCallback> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                event.accept(callback);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }
}
