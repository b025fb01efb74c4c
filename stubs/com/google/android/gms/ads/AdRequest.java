// Stands in for Google's AdMob SDK (not served by any registry here); this is not the real SDK.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * An ad request; this stand-in keeps none of what the builder is given.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
