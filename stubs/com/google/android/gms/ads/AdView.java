// Stands in for Google's AdMob SDK (not served by any registry here); this is not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner ad view that shows nothing.
 */
public class AdView {
    /**
     * Unlike the SDK's AdView, a ViewGroup, this is no View.
     */
    public AdView(Context context) {
    }

    /**
     * Nothing to release in this stand-in.
     */
    public void destroy() {
    }
}
