// Stands in for Google's AdMob SDK (not served by any registry here); this is not the real SDK.
package com.google.android.gms.ads;

/**
 * Why an ad failed to load or to show.
 */
public class AdError {
    private final int code;
    private final String message;

    /**
     * The SDK's AdError also takes a domain and has getters; here only toString reads these
     * values.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
