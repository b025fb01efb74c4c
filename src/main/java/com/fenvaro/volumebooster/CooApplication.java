/*
 * Holds the process-wide application instance and the per-theme colour tables. It loads ThemePrefs
 * before any screen or service reads them, and getInstance returns null until onCreate has run.
 */
package com.fenvaro.volumebooster;

import android.app.Application;

import com.fenvaro.volumebooster.notification.ThemePrefs;

import volume.booster.sound.enhance.R;

public class CooApplication extends Application {
    private static CooApplication instance;

    /**
     * Colour of tv_current while boost is on, one per theme 0 to 3.
     */
    public final int[] themeColorIds = new int[]{
            R.color.lightColor1, R.color.lightColor2, R.color.lightColor3, R.color.lightColor4
    };
    /**
     * Colour of the song title while the music view is enabled, one per theme 0 to 3.
     */
    public final int[] textColors = new int[]{
            R.color.colorWhite, R.color.titleDarkColor, R.color.colorWhite, R.color.colorWhite
    };

    public static CooApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the load, so code reached from load can already use getInstance.
        instance = this;
        ThemePrefs.getInstance().load(this);
    }
}
