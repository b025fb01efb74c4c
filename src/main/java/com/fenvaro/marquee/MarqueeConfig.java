/*
 * Stores the marquee switch as a boolean in SharedPrefsUtils' preferences file. isEnabled passes a
 * Boolean default, so the boolean getter is used and false comes back until the switch is set.
 */
package com.fenvaro.marquee;

import android.content.Context;

import net.fenvaro.android.xmlparser.SharedPrefsUtils;

/**
 * Whether the marquee ring turns; off until enabled.
 */
public class MarqueeConfig {
    private static final String KEY_ENABLED = "marquee_enabled";

    public static void setEnabled(Context context, boolean enabled) {
        SharedPrefsUtils.put(context, KEY_ENABLED, enabled);
    }

    public static boolean isEnabled(Context context) {
        return (boolean) SharedPrefsUtils.get(context, KEY_ENABLED, false);
    }
}
