/*
 * Renders the widget from the running VbService when there is one, and otherwise from saved
 * preferences. It connects the switch to a service intent whose action depends on the state at
 * drawing time, and every placed widget gets the same views in one updateAppWidget call.
 * getInstance returns a shared object so that other code can call update outside a system update.
 */
package com.fenvaro.volumebooster.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.fenvaro.volumebooster.notification.NotificationHelper;
import com.fenvaro.volumebooster.service.VbService;

import app.equalizer.util.Prefs;

import net.fenvaro.android.xmlparser.SharedPrefsUtils;

import volume.booster.sound.enhance.R;

/**
 * Home-screen widget: the boost switch and the level. The switch starts the service and boost
 * while boost is off, and toggles it off through the service while it is on.
 */
public class VbWidget extends AppWidgetProvider {
    public static final String ACTION_START = "volume.booster.sound.enhance.WIDGET_START_SERVICE";

    private static VbWidget instance;

    public static VbWidget getInstance() {
        if (instance == null) {
            instance = new VbWidget();
        }
        return instance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context);
    }

    /**
     * Redraws every placed widget; without a running service it shows off and the saved level.
     */
    public void update(Context context) {
        VbService service = VbService.getInstance();
        boolean on = service != null && service.isLoudnessEnabled();
        // 20 is used when no level was ever saved; the cast works because the Integer default
        // selects the int getter.
        int level = service != null ? service.getLevel()
                : (Integer) SharedPrefsUtils.get(context, Prefs.Keys.getInstance(context).getLevelKey(), 20);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_vb);
        views.setImageViewResource(R.id.btn_switch, on ? R.drawable.btn_switch_on1 : R.drawable.btn_switch_off1);
        views.setTextViewText(R.id.tv_level, String.valueOf(level));

        // The action is fixed at drawing time, so the switch keeps this action until the next
        // update redraws the widget.
        Intent intent = new Intent(context, VbService.class).setAction(on ? NotificationHelper.ACTION_NOTIFY_SWITCH : ACTION_START);
        // Immutable so the launcher cannot alter the intent; FLAG_UPDATE_CURRENT refreshes a
        // matching existing PendingIntent instead of keeping the old one.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android O the click starts the service as a foreground service, because the app may
        // be in the background.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0, intent, flags)
                : PendingIntent.getService(context, 0, intent, flags);
        views.setOnClickPendingIntent(R.id.btn_switch, pendingIntent);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, VbWidget.class)), views);
    }
}
