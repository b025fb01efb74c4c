/*
 * Builds and reposts the service's single ongoing notification, which has a collapsed and an
 * expanded custom layout whose buttons send close, switch and level broadcasts. The constructor
 * creates the builder, the channel and an initial notification; showForeground posts it and
 * promotes the service, and hideForeground reverses that. updateSwitch and updateLevel record
 * switchOn and currentLevel, which the icon and colour helpers read, then redraw all four presets
 * and repost under the same id. Theme-specific drawables and colours are read from ThemePrefs on
 * each redraw.
 */
package com.fenvaro.volumebooster.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.fenvaro.volumebooster.activity.MainActivity;
import com.fenvaro.volumebooster.service.VbService;

import volume.booster.sound.enhance.R;

public class NotificationHelper {

    private static final String CHANNEL_ID = "channel_1";
    /**
     * notify, startForeground and cancel all share this id, so every update replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 101;

    // 通知按钮的action
    public static final String ACTION_NOTIFY_CLOSE = "volume.booster.sound.enhance.notify_close_action";  // 关闭
    public static final String ACTION_NOTIFY_SWITCH = "volume.booster.sound.enhance.notify_switch_action"; // 开关
    public static final String ACTION_NOTIFY_LEVEL = "volume.booster.sound.enhance.notify_level_action"; // 档位
    // Signature permission that only this app holds; receivers of the actions above require it.
    public static final String PERMISSION_NOTIFY = "volume.booster.sound.enhance.permission.NOTIFY_ACTION";

    private NotificationManager notificationManager;
    private RemoteViews contentView, bigContentView;
    private Notification notification;
    private NotificationCompat.Builder builder;
    private VbService service;
    /**
     * These hold the last values passed to updateSwitch and updateLevel. A preset is highlighted
     * only when the switch is on and the level equals it exactly.
     */
    private boolean switchOn = false;
    private int currentLevel = 0;

    public NotificationHelper(VbService service) {
        this.service = service;

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = buildBuilder();
        // Built once here so showForeground has a notification to post even before any update.
        notification = builder.build();
    }

    private NotificationCompat.Builder buildBuilder() {
        contentView = new RemoteViews(service.getPackageName(), R.layout.notification);
        bigContentView = new RemoteViews(service.getPackageName(), R.layout.notification_big);

        // Close and switch share request code 0 but differ in action, so they remain two separate
        // PendingIntents.
        PendingIntent intentClose = createActionIntent(ACTION_NOTIFY_CLOSE);
        PendingIntent intentSwitch = createActionIntent(ACTION_NOTIFY_SWITCH);

        contentView.setOnClickPendingIntent(R.id.iv_close, intentClose);
        contentView.setOnClickPendingIntent(R.id.btn_switch, intentSwitch);

        bigContentView.setOnClickPendingIntent(R.id.iv_close, intentClose);
        bigContentView.setOnClickPendingIntent(R.id.btn_switch, intentSwitch);

        // The four level presets exist only in the expanded layout.
        bigContentView.setOnClickPendingIntent(R.id.btn_max, createLevelIntent(100));
        bigContentView.setOnClickPendingIntent(R.id.btn_80, createLevelIntent(80));
        bigContentView.setOnClickPendingIntent(R.id.btn_60, createLevelIntent(60));
        bigContentView.setOnClickPendingIntent(R.id.btn_40, createLevelIntent(40));

        // Notification channels exist from Android O onward; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        // From Android 12 the collapsed view's icon and the expanded view's title row are hidden;
        // earlier versions show both.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            contentView.setViewVisibility(R.id.iv_icon, View.VISIBLE);
            bigContentView.setViewVisibility(R.id.title_layout, View.VISIBLE);
        } else {
            contentView.setViewVisibility(R.id.iv_icon, View.GONE);
            bigContentView.setViewVisibility(R.id.title_layout, View.GONE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.icon_white);
        builder.setContentIntent(createContentIntent());
        builder.setWhen(System.currentTimeMillis());
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setAutoCancel(false);
        builder.setCustomContentView(contentView);
        builder.setCustomBigContentView(bigContentView);

        return builder;
    }

    private void createChannel() {
        // The channel is created only when absent, since the system keeps an existing channel's
        // settings. Low importance with lights, vibration and sound turned off keeps reposts
        // silent.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Volume Booster",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private PendingIntent createContentIntent() {
        Intent intent = new Intent(service, MainActivity.class);
        // FLAG_UPDATE_CURRENT reuses one PendingIntent per request code, and FLAG_IMMUTABLE
        // supplies the mutability flag that Android 12 and later require.
        return PendingIntent.getActivity(
                service,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(
                service,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    // Icon
    private int getSwitchIcon(boolean on) {
        // Themes 0–3 each pick their own icon pair. Anything else, including -1 from
        // ThemePrefs.load when no theme was saved, uses the first theme's icons.
        int theme = ThemePrefs.getInstance().getTheme();

        if (theme == 0) {
            return on ? R.drawable.btn_switch_on1 : R.drawable.btn_switch_off1;
        } else if (theme == 1) {
            return on ? R.drawable.btn_switch_on2 : R.drawable.btn_switch_off2;
        } else if (theme == 2) {
            return on ? R.drawable.btn_switch_on3 : R.drawable.btn_switch_off3;
        } else if (theme == 3) {
            return on ? R.drawable.btn_switch_on4 : R.drawable.btn_switch_off4;
        } else {
            return on ? R.drawable.btn_switch_on1 : R.drawable.btn_switch_off1;
        }
    }

    // Icon
    private int getLevelIcon(int level) {
        int theme = ThemePrefs.getInstance().getTheme();
        if (theme == 0) {
            // Example: with switchOn true and currentLevel 60, the preset for 60 gets the schedule
            // drawable and 40, 80 and 100 get defaults. With the switch off, all four use
            // defaults.
            return (switchOn && currentLevel == level)
                    ? R.drawable.btn_vol_choose_schedule1
                    : R.drawable.btn_vol_choose_default1;
        } else if (theme == 1) {
            return (switchOn && currentLevel == level)
                    ? R.drawable.btn_vol_choose_schedule2
                    : R.drawable.btn_vol_choose_default2;
        } else if (theme == 2) {
            return (switchOn && currentLevel == level)
                    ? R.drawable.btn_vol_choose_schedule3
                    : R.drawable.btn_vol_choose_default3;
        } else if (theme == 3) {
            return (switchOn && currentLevel == level)
                    ? R.drawable.btn_vol_choose_schedule4
                    : R.drawable.btn_vol_choose_default4;
        } else {
            return (switchOn && currentLevel == level)
                    ? R.drawable.btn_vol_choose_schedule1
                    : R.drawable.btn_vol_choose_default1;
        }
    }

    private PendingIntent createLevelIntent(int level) {
        Intent intent = new Intent(ACTION_NOTIFY_LEVEL);
        intent.putExtra("level", level);

        // The level serves as the request code because extras do not distinguish PendingIntents.
        // With one shared code, FLAG_UPDATE_CURRENT would leave all four buttons carrying the last
        // level.
        return PendingIntent.getBroadcast(
                service,
                level,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    private int getLevelTextColor(int level) {
        // colorLightText and colorWhite apply only to themes outside 0–3. Theme 1 uses darkColor
        // for both states, so its highlight shows only through the icon.
        int selectedColor = service.getResources().getColor(R.color.colorLightText);
        int normalColor = service.getResources().getColor(R.color.colorWhite);

        int theme = ThemePrefs.getInstance().getTheme();

        if (theme == 0) {
            selectedColor = service.getResources().getColor(R.color.lightColor1);
            normalColor = service.getResources().getColor(R.color.colorWhite);
        } else if (theme == 1) {
            selectedColor = service.getResources().getColor(R.color.darkColor);
            normalColor = service.getResources().getColor(R.color.darkColor);
        } else if (theme == 2) {
            selectedColor = service.getResources().getColor(R.color.lightColor3);
            normalColor = service.getResources().getColor(R.color.darkColor);
        } else if (theme == 3) {
            selectedColor = service.getResources().getColor(R.color.lightColor4);
            normalColor = service.getResources().getColor(R.color.darkColor4);
        }

        return (switchOn && currentLevel == level) ? selectedColor : normalColor;
    }

    // 更新开关
    public void updateSwitch(boolean on) {
        // If any view or service handle is missing, the method returns without changing switchOn.
        if (contentView == null || bigContentView == null || builder == null || notificationManager == null) {
            return;
        }

        switchOn = on;
        contentView.setImageViewResource(R.id.btn_switch, getSwitchIcon(on));
        bigContentView.setImageViewResource(R.id.btn_switch, getSwitchIcon(on));

        // The level colours and icons are redrawn as well, because their highlight depends on
        // switchOn.
        bigContentView.setTextColor(R.id.tv_max, getLevelTextColor(100));
        bigContentView.setTextColor(R.id.tv_80, getLevelTextColor(80));
        bigContentView.setTextColor(R.id.tv_60, getLevelTextColor(60));
        bigContentView.setTextColor(R.id.tv_40, getLevelTextColor(40));

        bigContentView.setImageViewResource(R.id.iv_max, getLevelIcon(100));
        bigContentView.setImageViewResource(R.id.iv_80, getLevelIcon(80));
        bigContentView.setImageViewResource(R.id.iv_60, getLevelIcon(60));
        bigContentView.setImageViewResource(R.id.iv_40, getLevelIcon(40));

        // The builder takes the views again and is rebuilt. Any exception while posting is printed
        // and swallowed, so it never reaches the caller.
        try {
            builder.setCustomContentView(contentView);
            builder.setCustomBigContentView(bigContentView);
            notification = builder.build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新档位
    public void updateLevel(int level) {
        if (contentView == null || bigContentView == null || builder == null || notificationManager == null) {
            return;
        }

        currentLevel = level;
        // The number is written to both layouts, and then the four presets are recomputed against
        // the new currentLevel.
        contentView.setTextViewText(R.id.tv_level, String.valueOf(level));
        bigContentView.setTextViewText(R.id.tv_level, String.valueOf(level));

        bigContentView.setTextColor(R.id.tv_max, getLevelTextColor(100));
        bigContentView.setTextColor(R.id.tv_80, getLevelTextColor(80));
        bigContentView.setTextColor(R.id.tv_60, getLevelTextColor(60));
        bigContentView.setTextColor(R.id.tv_40, getLevelTextColor(40));

        bigContentView.setImageViewResource(R.id.iv_max, getLevelIcon(100));
        bigContentView.setImageViewResource(R.id.iv_80, getLevelIcon(80));
        bigContentView.setImageViewResource(R.id.iv_60, getLevelIcon(60));
        bigContentView.setImageViewResource(R.id.iv_40, getLevelIcon(40));

        try {
            builder.setCustomContentView(contentView);
            builder.setCustomBigContentView(bigContentView);
            notification = builder.build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showForeground() {
        // Both calls use the most recently built notification, so it reflects the last update.
        notificationManager.notify(NOTIFICATION_ID, notification);
        service.startForeground(NOTIFICATION_ID, notification);
    }

    public void hideForeground() {
        // stopForeground(true) drops the foreground state and removes the notification; cancel
        // then clears it by id as well.
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
