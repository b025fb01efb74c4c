/*
 * Drives the booster's main screen. It picks one of four layouts from the theme argument and binds
 * the switch, four preset buttons and a seekbar, forwarding their changes to the running VbService
 * when there is one. Every control depends on the switch through updateSwitchState, which
 * onResume, refreshState, applyTheme and the broadcast receiver all call to resync with the
 * service. Seekbar moves apply gain at once, but the level is handed to the service only when
 * tracking stops. songReceiver updates the music view, the ring's rotation, the level and the
 * switch from incoming broadcasts.
 */
package com.fenvaro.volumebooster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvaro.eqlibrary.receiver.PlayerReceiverHelper;
import com.fenvaro.marquee.MarqueeConfig;
import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.fenvaro.volumebooster.CooApplication;
import com.fenvaro.volumebooster.notification.NotificationHelper;
import com.fenvaro.volumebooster.notification.ThemePrefs;
import com.fenvaro.volumebooster.service.VbService;
import com.fenvaro.volumebooster.view.LevelButton;
import com.fenvaro.volumebooster.view.MusicView;
import com.fenvaro.volumebooster.view.VolumeSeekbar;

import lib.base.ui.fragment.BaseFragment;
import lib.base.ui.util.DisplayUtils;

import net.fenvaro.android.xmlparser.SharedPrefsUtils;

import app.equalizer.util.Prefs;
import app.util.ActionNames;

import volume.booster.sound.enhance.R;

public class MainFragment extends BaseFragment {
    private LevelButton switchButton, button100, button80, button60, button40;
    private TextView currentText, levelText, percentText;
    private VolumeSeekbar volumeSeekbar;
    private MusicView musicView;
    private PlayerReceiverHelper eqReceiver;
    private MarqueeSweepGradientView marqueeView;
    private Vibrator vibrator;
    private int theme;
    /**
     * Colours cycled by the marquee ring in theme 0 while the switch is on; darkColors replaces
     * them when it is off.
     */
    private final int[] greenColors = new int[]{
            Color.parseColor("#3af90a"),//绿
            Color.parseColor("#fff304"),//黄
            Color.parseColor("#f92c0a"),//红
            Color.parseColor("#fff304"),
            Color.parseColor("#3af90a")
    };
    private final int[] darkColors = new int[]{
            Color.parseColor("#090700"),
            Color.parseColor("#090700"),
    };

    /**
     * Theme 3 counterparts: yellowColors when on and transparentColors when off, so the ring stays
     * visible but shows nothing.
     */
    private final int[] yellowColors = new int[]{
            Color.parseColor("#ffff00"),
            Color.parseColor("#ff6d00"),
            Color.parseColor("#ffff00"),
            Color.parseColor("#ff6d00"),
            Color.parseColor("#ffff00")
    };

    private final int[] transparentColors = new int[]{
            Color.parseColor("#00000000"),
            Color.parseColor("#00000000"),
    };

    /**
     * The theme travels under "theme" in the bundle and is read back in onCreate; with no bundle it
     * stays 0.
     */
    public static MainFragment newInstance(int theme) {
        MainFragment fragment = new MainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("theme", theme);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            theme = bundle.getInt("theme", 0);
        }
    }

    @Override
    public int getLayoutId() {
        // Any value outside 0–3 falls back to the first layout, the same as theme 0.
        if (theme == 0) {
            return R.layout.fragment_main_theme1;
        } else if (theme == 1) {
            return R.layout.fragment_main_theme2;
        } else if (theme == 2) {
            return R.layout.fragment_main_theme3;
        } else if (theme == 3) {
            return R.layout.fragment_main_theme4;
        } else {
            return R.layout.fragment_main_theme1;
        }
    }

    @Override
    public void initView(View view) {
        // All lookups come first because setupSeekbar, applyTheme and updateSwitchState
        // dereference these fields without null checks.
        switchButton = view.findViewById(R.id.btn_switch);
        button100 = view.findViewById(R.id.btn_100);
        button80 = view.findViewById(R.id.btn_80);
        button60 = view.findViewById(R.id.btn_60);
        button40 = view.findViewById(R.id.btn_40);
        currentText = view.findViewById(R.id.tv_current);
        levelText = view.findViewById(R.id.tv_level);
        percentText = view.findViewById(R.id.tv_percent);
        volumeSeekbar = view.findViewById(R.id.volume_seekbar);
        musicView = view.findViewById(R.id.music_view);
        marqueeView = view.findViewById(R.id.marquee_view);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        setupSeekbar();
        applyTheme();
        registerReceivers();
    }

    @Override
    public void onViewClick(View view, int viewId) {
        if (viewId == R.id.btn_switch) {
            // With no service instance the switch is forced off. Turning it on uses
            // setLoudnessEnabled's return value, so the UI stays off if enabling fails.
            if (VbService.getInstance() != null) {
                if (VbService.getInstance().isLoudnessEnabled()) {
                    VbService.getInstance().setLoudnessEnabled(false);
                    updateSwitchState(false);
                } else {
                    boolean enabled = VbService.getInstance().setLoudnessEnabled(true);
                    updateSwitchState(enabled);
                }
            } else {
                updateSwitchState(false);
            }
        } else if (viewId == R.id.btn_100) {
            // selectLevelButton toggles the tapped preset, so a second tap deselects it and
            // animates the seekbar to 0: tapping btn_80 twice goes to 80, then to 0.
            selectLevelButton(button100);
            volumeSeekbar.animateProgress(button100.isSelected() ? 100 : 0, true);
        } else if (viewId == R.id.btn_80) {
            selectLevelButton(button80);
            volumeSeekbar.animateProgress(button80.isSelected() ? 80 : 0, true);
        } else if (viewId == R.id.btn_60) {
            selectLevelButton(button60);
            volumeSeekbar.animateProgress(button60.isSelected() ? 60 : 0, true);
        } else if (viewId == R.id.btn_40) {
            selectLevelButton(button40);
            volumeSeekbar.animateProgress(button40.isSelected() ? 40 : 0, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (musicView != null && marqueeView != null) {
            // Rotation speed is 3 while music is active and 0 otherwise, matching what the playing
            // broadcast sets.
            marqueeView.setBaseRotate(musicView.checkMusicActive() ? 3 : 0);
        }
        if (VbService.getInstance() != null) {
            updateSwitchState(VbService.getInstance().isLoudnessEnabled());
        } else {
            updateSwitchState(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering are printed and swallowed, including a null eqReceiver
        // when initView never ran, so destruction still completes.
        try {
            eqReceiver.unregister(getActivity(), songReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public hook for the host to resync the switch, and the controls it enables, with the
     * service's loudness flag.
     */
    public void refreshState() {
        if (VbService.getInstance() != null) {
            updateSwitchState(VbService.getInstance().isLoudnessEnabled());
        } else {
            updateSwitchState(false);
        }
    }

    private void applyTheme() {
        // The saved level defaults to 20 when nothing is stored under the level key.
        int currentLevel = (Integer) SharedPrefsUtils.get(getActivity(), Prefs.Keys.getInstance(getActivity()).getLevelKey(), 20);
        volumeSeekbar.setProgress(currentLevel);
        if (VbService.getInstance() != null) {
            updateSwitchState(VbService.getInstance().isLoudnessEnabled());
        } else {
            updateSwitchState(false);
        }

        int color;
        // Theme 1 uses the dark title colour; every other theme uses the light one.
        if (theme == 1) {
            color = getResources().getColor(R.color.titleDarkColor);
        } else {
            color = getResources().getColor(R.color.titleLightColor);
        }
        levelText.setTextColor(color);
        percentText.setTextColor(color);
        musicView.setTheme(theme);
        // The ring is shown only for themes 0 and 3, the same two that get colours in
        // updateSwitchState and sizes in onLayoutChanged.
        if (theme == 0 || theme == 3) {
            MarqueeConfig.setEnabled(getActivity(), true);
            marqueeView.setVisibility(View.VISIBLE);
        } else {
            marqueeView.setVisibility(View.GONE);
        }
    }

    private void setupSeekbar() {
        setOnClickListeners(switchButton, button100, button80, button60, button40);

        volumeSeekbar.setOnProgressChangedListener(new VolumeSeekbar.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                // Below the seekbar maximum the label shows the number and the percent text is
                // visible. At the maximum the label reads Max and the percent text is hidden.
                if (progress < volumeSeekbar.getMax()) {
                    levelText.setText(String.valueOf(progress));
                    percentText.setVisibility(View.VISIBLE);
                } else {
                    levelText.setText("Max");
                    percentText.setVisibility(View.GONE);
                }
                // Gain is applied on every change, including during a drag, so the sound follows
                // the thumb live.
                if (VbService.getInstance() != null) {
                    VbService.getInstance().applyGain(progress);
                }

                if (ThemePrefs.getInstance().vibrationEnabled) {
                    // Pattern {0, 15} means no delay and then a 15 ms pulse; -1 turns off
                    // repeating, so each progress step gives one tick.
                    vibrator.vibrate(new long[]{0, 15}, -1);
                }
            }

            @Override
            public void onTrackingStopped(VolumeSeekbar seekbar) {
                // Preset highlights follow the exact final value: stopping at 80 selects only
                // btn_80, and stopping at 75 clears all four.
                int progress = seekbar.getProgress();

                button40.setSelected(progress == 40);
                button60.setSelected(progress == 60);
                button80.setSelected(progress == 80);
                button100.setSelected(progress == 100);

                if (VbService.getInstance() != null) {
                    // The level reaches the service only when the drag ends, unlike applyGain,
                    // which runs on every step.
                    VbService.getInstance().setVolumeLevel(progress);
                }

            }

            @Override
            public void onLayoutChanged(float width, float height) {
                // Only themes 0 and 3 show the ring, so only they size it. Example: a 500×400 px
                // seekbar gives a 380×364 px ring in theme 0 (factors 0.76 and 0.91), or 380×360
                // px in theme 3. The radius is half the width after pxToDp.
                if (theme == 0) {
                    ViewGroup.LayoutParams params = marqueeView.getLayoutParams();
                    params.width = (int) (width * 0.76f);
                    params.height = (int) (height * 0.91f);
                    marqueeView.setLayoutParams(params);
                    int radius = DisplayUtils.pxToDp(getActivity(), params.width) / 2;
                    marqueeView.setRadius(radius);
                } else if (theme == 3) {
                    ViewGroup.LayoutParams params = marqueeView.getLayoutParams();
                    params.width = (int) (width * 0.76f);
                    params.height = (int) (height * 0.9f);
                    marqueeView.setLayoutParams(params);
                    int radius = DisplayUtils.pxToDp(getActivity(), params.width) / 2;
                    marqueeView.setRadius(radius);
                }
            }
        });
    }

    private void registerReceivers() {
        eqReceiver = new PlayerReceiverHelper();
        // songReceiver is registered twice: once through PlayerReceiverHelper and once directly
        // for the three app actions below. The direct registration requires senders to hold
        // PERMISSION_NOTIFY.
        eqReceiver.register(getActivity(), songReceiver);

        IntentFilter filter = new IntentFilter();
        filter.addAction("volume.booster.sound.enhance.COMPARE_SONGINFO");
        filter.addAction("volume.booster.sound.enhance.notify_level_action");
        filter.addAction("volume.booster.sound.enhance.main_switch_action");
        getActivity().registerReceiver(songReceiver, filter, NotificationHelper.PERMISSION_NOTIFY, null);
    }

    private void updateSwitchState(boolean on) {
        // A single switch state enables or disables every preset button, the seekbar and the music
        // view together.
        switchButton.setSelected(on);
        button40.setEnabled(on);
        button60.setEnabled(on);
        button80.setEnabled(on);
        button100.setEnabled(on);
        volumeSeekbar.setEnabled(on);
        musicView.setEnabled(on);

        if (on) {
            // The on colour comes from the application's themeColorIds, indexed by theme; the off
            // colour is always darkColor.
            currentText.setTextColor(getResources().getColor(CooApplication.getInstance().themeColorIds[theme]));
        } else {
            currentText.setTextColor(getResources().getColor(R.color.darkColor));
        }

        // Themes 1 and 2 hide the ring, so their colours are left untouched.
        if (theme == 0) {
            marqueeView.setColors(on ? greenColors : darkColors);
        } else if (theme == 3) {
            marqueeView.setColors(on ? yellowColors : transparentColors);
        }
    }

    public void selectLevelButton(LevelButton button) {
        // The tapped button's state is read before all four are cleared, which makes selection
        // exclusive: an unselected button becomes the only selected one, and a selected one leaves
        // none selected.
        boolean selected = button.isSelected();
        button40.setSelected(false);
        button60.setSelected(false);
        button80.setSelected(false);
        button100.setSelected(false);

        button.setSelected(!selected);
    }


    /**
     * Handles both registrations. The null checks cover broadcasts that arrive before initView has
     * bound the views.
     */
    private BroadcastReceiver songReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ActionNames.Companion broadcast = ActionNames.Companion;
            // ActionNames builds these action strings from the context, so each one is compared by
            // value on every broadcast.
            if (broadcast.songInfoAction(context).equals(action)) {
                if (musicView != null) {
                    musicView.setSongInfo(intent);
                }
            } else if (broadcast.playingAction(context).equals(action)) {
                boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
                if (musicView != null) {
                    musicView.setStateChange(isPlaying);
                }

                if (marqueeView != null) {
                    marqueeView.setBaseRotate(isPlaying ? 3 : 0);
                }
            } else if (broadcast.resetAction(context).equals(action)) {
                if (musicView != null) {
                    musicView.refreshTextViews();
                }
            } else if ("volume.booster.sound.enhance.COMPARE_SONGINFO".equals(action)) {
                if (musicView != null) {
                    musicView.updateSongInfo();
                }
            } else if ("volume.booster.sound.enhance.notify_level_action".equals(action)) {
                // A level broadcast without the extra sets the seekbar to 30.
                int level = intent.getIntExtra("level", 30);
                if (volumeSeekbar != null) {
                    volumeSeekbar.setProgress(level);
                }
            } else if ("volume.booster.sound.enhance.main_switch_action".equals(action)) {
                // A missing isOpen extra reads as off. A non-null switchButton shows the views are
                // bound, which matters because updateSwitchState uses all of them.
                boolean on = intent.getBooleanExtra("isOpen", false);
                if (switchButton != null) {
                    updateSwitchState(on);
                }
            }
        }
    };
}
