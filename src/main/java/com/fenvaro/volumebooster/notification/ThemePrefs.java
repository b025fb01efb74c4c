/*
 * Keeps the selected theme index and the vibration flag in one process-wide instance backed by
 * shared preferences. load fills both values from storage, and each save method updates memory and
 * storage together.
 */
package com.fenvaro.volumebooster.notification;

import android.content.Context;

import net.fenvaro.android.xmlparser.SharedPrefsUtils;

public class ThemePrefs {
    private static ThemePrefs instance;

    /**
     * Reads 0 until load runs, then -1 if no theme was ever saved.
     */
    private int theme;
    public boolean vibrationEnabled = true;

    public static ThemePrefs getInstance() {
        if (instance == null) {
            synchronized (ThemePrefs.class) {
                instance = new ThemePrefs();
            }
        }
        return instance;
    }

    public int getTheme() {
        return theme;
    }

    public void load(Context context) {
        // Set default theme to -1
        theme = (int) SharedPrefsUtils.get(context, "volume.booster.sound.enhance.CURRENT_THEME", -1);
        // Vibration defaults to on when no value is stored.
        vibrationEnabled = (boolean) SharedPrefsUtils.get(context, "key_vibration", true);
    }

    public void saveTheme(Context context, int theme) {
        this.theme = theme;
        SharedPrefsUtils.put(context, "volume.booster.sound.enhance.CURRENT_THEME", theme);
    }

    public void saveVibration(Context context, boolean enabled) {
        this.vibrationEnabled = enabled;
        SharedPrefsUtils.put(context, "key_vibration", enabled);
    }
}
