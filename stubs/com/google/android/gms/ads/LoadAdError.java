// Stands in for Google's AdMob SDK (not served by any registry here); this is not the real SDK.
package com.google.android.gms.ads;

/**
 * Why an ad failed to load.
 */
public final class LoadAdError extends AdError {
    /**
     * The SDK's LoadAdError also carries response info; this one does not.
     */
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
