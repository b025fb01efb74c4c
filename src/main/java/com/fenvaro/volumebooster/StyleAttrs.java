/*
 * Exposes the app's styleable attribute arrays as plain int array constants for reading view
 * attributes with obtainStyledAttributes.
 */
package com.fenvaro.volumebooster;

import volume.booster.sound.enhance.R;

/** Styleable arrays of the custom views: index N of each array is the attr the views read at N. */
public final class StyleAttrs {
    public static final int[] LEVEL_BUTTON = R.styleable.LevelButton;
    public static final int[] MUSIC_VIEW = R.styleable.MusicView;
    public static final int[] themeViewStyleable = R.styleable.ThemeView;
    public static final int[] volumeSeekbarStyleable = R.styleable.VolumeSeekbar;
}
