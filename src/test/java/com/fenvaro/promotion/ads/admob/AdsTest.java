/*
 * Runs the AdMob rules from the registries against the stubbed InterstitialAd, which posts every
 * load and show result to the main looper. Each step is therefore followed by
 * ShadowLooper.idleMainLooper() before anything is checked. Loading goes through preload and the
 * fallback chain of FullScreenAdsRule. The events and asked lists record the order in which
 * callbacks and id getters ran.
 */
package com.fenvaro.promotion.ads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.fenvaro.promotion.ads.admob.interstitial.BaseInterstitialAdsRule;
import com.fenvaro.promotion.ads.admob.interstitial.InterstitialRuleRegistry;
import com.fenvaro.promotion.ads.admob.nativead.NativeAdsRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import promo.sdk.ads.core.callback.AdShowListener;
import promo.sdk.ads.core.registry.FullScreenRuleRegistry;
import promo.sdk.ads.core.registry.NativeRuleRegistry;
import promo.sdk.ads.core.rule.FullScreenAdsRule;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void launchRuleLoadsShowsAndIsUsedUp() {
        FullScreenRuleRegistry registry = (FullScreenRuleRegistry)
                InterstitialRuleRegistry.InterstitialRegistryFactory.createProvider().create();
        // The registry maps rule keys to rules; this test takes the rule at key 102 and shows it
        // with the "launch" scenario.
        FullScreenAdsRule rule = registry.fullScreenRules().get(102);
        List<String> events = new ArrayList<>();

        rule.preload(RuntimeEnvironment.getApplication(), 0, result -> events.add("loaded"));
        // Runs the stub's posted onAdLoaded; the loaded ad then makes the rule ready.
        ShadowLooper.idleMainLooper();
        assertTrue(rule.isReady());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdShowListener listener = new AdShowListener() {
            @Override
            public void onShowed() {
                events.add("showed");
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }
        };
        // show returns true at once, while "showed" and "closed" arrive only after the idle below.
        assertTrue(rule.show(activity, "launch", listener));
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("loaded", "showed", "closed"), events);
        // A shown ad is dropped, so the rule is not ready until the next preload.
        assertFalse(rule.isReady());

        // An ad that fails to show closes too and is not kept for another show.
        rule.preload(RuntimeEnvironment.getApplication(), 0, result -> events.add("loaded"));
        ShadowLooper.idleMainLooper();
        // A finishing activity makes the stub post only a failed-to-show event, so no "showed" is
        // recorded this time.
        activity.finish();
        rule.show(activity, "launch", listener);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded", "showed", "closed", "loaded", "closed"), events);
        assertFalse(rule.isReady());
    }

    @Test
    public void nativeRegistryHoldsRules300To306() {
        NativeRuleRegistry registry = (NativeRuleRegistry)
                NativeAdsRegistry.NativeRegistryFactory.createProvider().create();
        // Exactly these seven keys, no more and no fewer.
        assertEquals(new HashSet<>(Arrays.asList(300, 301, 302, 303, 304, 305, 306)),
                registry.nativeRules().keySet());
    }

    @Test
    public void emptyPrimaryAndSecondaryIdsFallBackToTheFallbackId() {
        List<String> asked = new ArrayList<>();
        // Only the tag and the ids are overridden, so preload and loadAd are
        // BaseInterstitialAdsRule's own. They run against the stub, where an empty id fails to
        // load.
        BaseInterstitialAdsRule rule = new BaseInterstitialAdsRule() {
            @Override
            public String getTag() {
                return "FallbackTestRule";
            }

            @Override
            public String getPrimaryAdUnitId(Context context, int types) {
                asked.add("primary");
                return "";
            }

            @Override
            public String getSecondaryAdUnitId(Context context, int types) {
                asked.add("secondary");
                return "";
            }

            @Override
            public String getFallbackAdUnitId(Context context, int types) {
                asked.add("fallback");
                return "fallback-ad-unit";
            }
        };

        // A null listener is passed; success is checked through isReady instead.
        rule.preload(RuntimeEnvironment.getApplication(), 0, null);
        ShadowLooper.idleMainLooper();

        // The primary "" fails, the secondary "" fails, and the fallback id loads, so each getter
        // is asked once and in that order.
        assertEquals(Arrays.asList("primary", "secondary", "fallback"), asked);
        assertTrue(rule.isReady());
    }
}
