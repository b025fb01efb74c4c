/*
 * Runs the entry screen. onCreate starts VbService and binds four theme previews to themes 0 to 3
 * by their position in ids. It then shows the saved theme, connects the vibration switch to
 * ThemePrefs and registers for the exit broadcast, which onDestroy removes. Choosing a theme saves
 * it, rebuilds the fragment for it and asks a running service to refresh its notifier.
 */
package com.fenvaro.volumebooster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.fenvaro.volumebooster.fragment.MainFragment;
import com.fenvaro.volumebooster.notification.ThemePrefs;
import com.fenvaro.volumebooster.service.VbService;
import com.fenvaro.volumebooster.view.ThemeView;

import volume.booster.sound.enhance.R;

/**
 * Launcher: starts VbService and shows MainFragment in the saved theme, with a row of theme
 * previews and a vibration switch below it. Closes when the notification is closed.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Slot i holds the preview for theme i, and showTheme selects by this index.
     */
    private final ThemeView[] themeViews = new ThemeView[4];

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent service = new Intent(this, VbService.class);
        // From Android O onward the service is started as a foreground service, which obliges it
        // to call startForeground soon after; earlier versions use the plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }

        int[] ids = new int[]{R.id.img_theme1, R.id.img_theme2, R.id.img_theme3, R.id.img_theme4};
        for (int i = 0; i < ids.length; i++) {
            // Copied into a final local so that each listener keeps its own index.
            final int theme = i;
            themeViews[i] = findViewById(ids[i]);
            themeViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseTheme(theme);
                }
            });
        }
        // -1, nothing chosen yet, shows the first theme.
        showTheme(Math.max(ThemePrefs.getInstance().getTheme(), 0));

        CompoundButton vibration = findViewById(R.id.switch_vibration);
        vibration.setChecked(ThemePrefs.getInstance().vibrationEnabled);
        vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ThemePrefs.getInstance().saveVibration(MainActivity.this, checked);
            }
        });

        // Unregistered in onDestroy, so it lives exactly as long as this activity.
        registerReceiver(exitReceiver, new IntentFilter("volume.booster.sound.enhance.main_exit_action"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    private void chooseTheme(int theme) {
        // Saved first so the choice persists even when no service is running.
        ThemePrefs.getInstance().saveTheme(this, theme);
        showTheme(theme);
        // getInstance is null when the service is not running; the screen changes either way.
        if (VbService.getInstance() != null) {
            VbService.getInstance().syncNotifier();
        }
    }

    private void showTheme(int theme) {
        for (int i = 0; i < themeViews.length; i++) {
            themeViews[i].setSelected(i == theme);
        }
        // Each call replaces the old MainFragment with a new one, so the whole fragment is rebuilt
        // for the theme.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, MainFragment.newInstance(theme))
                .commit();
    }
}
