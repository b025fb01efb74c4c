// Stands in for Google's AdMob SDK (not served by any registry here); this is not the real SDK.
package com.google.ads.mediation.admob;

/**
 * Names the AdMob network when passing extras to AdRequest.Builder.addNetworkExtrasBundle().
 */
public final class AdMobAdapter {
}
