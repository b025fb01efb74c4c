/*
 * Each test starts the app through AppTestBase.start(), then acts as a user would. It clicks and
 * touches the fragment's views, clicks views built from the posted notification's RemoteViews, and
 * uses the home widget through ShadowAppWidgetManager. Results are read from VbService, the
 * screen, the notification and the widget. Boost strength comes from the LoudnessEnhancer inside
 * the service's private LoudnessController. Actions that travel by pending intent or broadcast
 * take effect only after idle(), while direct clicks on the screen act at once.
 */
package com.fenvaro.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.audiofx.LoudnessEnhancer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.equalizer.LoudnessController;

import com.fenvaro.volumebooster.activity.MainActivity;
import com.fenvaro.volumebooster.notification.NotificationHelper;
import com.fenvaro.volumebooster.notification.ThemePrefs;
import com.fenvaro.volumebooster.service.VbService;
import com.fenvaro.volumebooster.view.VolumeSeekbar;
import com.fenvaro.volumebooster.widget.VbWidget;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import volume.booster.sound.enhance.R;

/**
 * The app's jobs as a user meets them: MainActivity starts VbService, and the screen, the
 * notification and the widget drive the service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest extends AppTestBase {

    /**
     * Reaches through two private fields to the enhancer's target gain, in millibels as
     * LoudnessEnhancer uses. The tests expect level × 100, so level 50 gives 5000.
     */
    private static int gain(VbService service) {
        Object controller = ReflectionHelpers.getField(service, "loudnessEffect");
        LoudnessEnhancer enhancer = ReflectionHelpers.getField(controller, "enhancer");
        return (int) enhancer.getTargetGain();
    }

    /** The posted notification's compact or expanded view, as the system would draw it. */
    private View notificationView(boolean expanded) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(101);
        // Looks up the notification by id 101, the id start() puts in the foreground.
        // RemoteViews.apply builds real views, whose clicks send the notification's pending
        // intents.
        return (expanded ? notification.bigContentView : notification.contentView).apply(app, new FrameLayout(app));
    }

    private static int imageRes(View view) {
        // The shadow drawable records the resource it was loaded from, so drawables can be
        // compared by resource id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startRunsServiceInForegroundAndShowsSavedTheme() {
        // Theme indexes start at 0 while layout names start at 1, so saved theme 2 gives
        // fragment_main_theme3.
        ThemePrefs.getInstance().saveTheme(app, 2);
        VbService service = start();

        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(R.layout.fragment_main_theme3, fragment().getLayoutId());
    }

    @Test
    public void boostSwitchOnScreenAndNotificationTogglesLoudness() {
        VbService service = start();
        View button = screen(R.id.btn_switch);
        // Boost is on right after start.
        assertTrue(service.isLoudnessEnabled());
        assertTrue(button.isSelected());

        button.performClick();
        assertFalse(service.isLoudnessEnabled());
        // Switching off sets the enhancer's gain to 0, not only a flag.
        assertEquals(0, gain(service));
        assertFalse(button.isSelected());

        notificationView(false).findViewById(R.id.btn_switch).performClick();
        // The notification's click goes by pending intent, so it needs looper time, unlike the
        // screen click above.
        idle(Duration.ofMillis(100));
        assertTrue(service.isLoudnessEnabled());
        // Re-enabling restores the gain from the current level, at level × 100.
        assertEquals(service.getLevel() * 100, gain(service));
        assertTrue(screen(R.id.btn_switch).isSelected());
    }

    @Test
    public void switchedOffControllerKeepsGainForNextEnableAndNewSessionReleasesOldEnhancer() {
        LoudnessController controller = new LoudnessController();
        // The controller starts switched off. The gain set next is held but not given to the
        // enhancer, which stays at 0.
        controller.initialize(false, 0, 0);
        controller.setTargetGain(3000);
        LoudnessEnhancer enhancer = ReflectionHelpers.getField(controller, "enhancer");
        assertEquals(0, (int) enhancer.getTargetGain());

        controller.setEnabled(true);
        // Read again, because enabling may hand the gain to a different enhancer object.
        enhancer = ReflectionHelpers.getField(controller, "enhancer");
        assertEquals(3000, (int) enhancer.getTargetGain());

        controller.initialize(true, 3000, 5);
        // A released effect throws IllegalStateException, so the second initialize released the
        // enhancer that held 3000.
        assertThrows(IllegalStateException.class, enhancer::hasControl);
        controller.release();
    }

    @Test
    public void draggingSetsGainAndEndOfDragSavesLevel() {
        VbService service = start();
        VolumeSeekbar seekbar = screen(R.id.volume_seekbar);
        float travel = ReflectionHelpers.getField(seekbar, "travelHeight");
        float x = seekbar.getWidth() / 2f;
        // Progress p sits at y = (height + travel) / 2 − p × travel / max, with 0 at the bottom of
        // the travel. If the height were 500, travel 400 and max 100, progress 20 would sit at y
        // 370.
        float from = (seekbar.getHeight() + travel) / 2f - seekbar.getProgress() * travel / seekbar.getMax();
        float to = (seekbar.getHeight() + travel) / 2f - 50.5f * travel / seekbar.getMax();

        touch(seekbar, MotionEvent.ACTION_DOWN, x, from);
        touch(seekbar, MotionEvent.ACTION_MOVE, x, to);
        assertEquals(50, seekbar.getProgress());
        assertEquals(5000, gain(service));
        // While dragging, progress and gain follow at once, but the level stays at its starting
        // 20; it is saved only when the drag ends.
        assertEquals(20, service.getLevel());

        touch(seekbar, MotionEvent.ACTION_UP, x, to);
        assertEquals(50, service.getLevel());
        // The notification's level text follows the saved level.
        assertEquals("50", ((TextView) notificationView(false).findViewById(R.id.tv_level)).getText().toString());

        activityController.destroy();
        // A new activity reads the saved level, so the seekbar comes back at 50.
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(50, ((VolumeSeekbar) screen(R.id.volume_seekbar)).getProgress());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state, so the event reaches
        // dispatchTouchEvent as a fresh touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void presetsOnScreenAndInNotification() {
        VbService service = start();
        VolumeSeekbar seekbar = screen(R.id.volume_seekbar);
        View button80 = screen(R.id.btn_80);

        // A first click on a preset sets the level and selects the button.
        button80.performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(80, seekbar.getProgress());
        assertEquals(80, service.getLevel());
        assertTrue(button80.isSelected());

        // A second click on the same preset takes progress back to 0 and deselects the button.
        button80.performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(0, seekbar.getProgress());
        assertFalse(button80.isSelected());

        // btn_60 is looked up in the expanded view, not the compact one.
        notificationView(true).findViewById(R.id.btn_60).performClick();
        idle(Duration.ofMillis(100));
        assertEquals(60, service.getLevel());
        assertEquals(60, seekbar.getProgress());
    }

    @Test
    public void notificationCloseStopsServiceAndClosesScreen() throws Exception {
        VbService service = start();
        PackageInfo otherPackage = new PackageInfo();
        otherPackage.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(otherPackage);
        Context otherApp = app.createPackageContext(otherPackage.packageName, 0);
        // Level and close broadcasts sent from another package's context are ignored: the level
        // stays 20 and the service keeps running.
        otherApp.sendBroadcast(new Intent(NotificationHelper.ACTION_NOTIFY_LEVEL).putExtra("level", 1000));
        otherApp.sendBroadcast(new Intent(NotificationHelper.ACTION_NOTIFY_CLOSE));
        idle(Duration.ofMillis(100));
        assertEquals(20, service.getLevel());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The notification's close button stops the service and finishes the main screen.
        notificationView(false).findViewById(R.id.iv_close).performClick();
        idle(Duration.ofMillis(100));

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(activityController.get().isFinishing());
    }

    @Test
    public void choosingThemeSavesItAndRedrawsScreenAndNotification() {
        start();

        // img_theme4 is found on the activity rather than the fragment, and it selects theme index
        // 3.
        activityController.get().findViewById(R.id.img_theme4).performClick();
        idle(Duration.ofMillis(100));

        assertEquals(R.layout.fragment_main_theme4, fragment().getLayoutId());
        // Reloaded from storage, so the check reads what was saved rather than the value held in
        // memory.
        ThemePrefs.getInstance().load(app);
        assertEquals(3, ThemePrefs.getInstance().getTheme());
        // The notification's switch image follows the theme: on4 for index 3.
        assertEquals(R.drawable.btn_switch_on4, imageRes(notificationView(false).findViewById(R.id.btn_switch)));
    }

    @Test
    public void levelStepVibratesOnlyWhileSettingIsOn() {
        start();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        VolumeSeekbar seekbar = screen(R.id.volume_seekbar);

        // A one-step change of progress vibrates while the vibration setting is on, as it is after
        // start.
        seekbar.setProgress(seekbar.getProgress() + 1);
        assertTrue(shadowOf(vibrator).isVibrating());
        // In an Android vibration pattern, index 0 is the delay, so index 1 is the first buzz: 15
        // ms.
        assertEquals(15, shadowOf(vibrator).getPattern()[1]);

        vibrator.cancel();
        // The switch turns the setting off, so the next step gives no vibration.
        activityController.get().findViewById(R.id.switch_vibration).performClick();
        seekbar.setProgress(seekbar.getProgress() + 1);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void widgetShowsStateAndLevelAndItsSwitchFollowsState() {
        VbService service = start();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(VbWidget.class, R.layout.widget_vb);

        service.setVolumeLevel(70);
        // A level set on the service reaches the widget only after looper time.
        idle(Duration.ofMillis(200));
        View widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals("70", ((TextView) widget.findViewById(R.id.tv_level)).getText().toString());
        // Images with suffix 1 belong to theme index 0, the default here.
        assertEquals(R.drawable.btn_switch_on1, imageRes(widget.findViewById(R.id.btn_switch)));
        widget.findViewById(R.id.btn_switch).performClick();
        // While boost is on, the widget's switch starts the service with the notification's switch
        // action.
        assertEquals(NotificationHelper.ACTION_NOTIFY_SWITCH, shadowOf(app).getNextStartedService().getAction());

        service.setLoudnessEnabled(false);
        idle(Duration.ofMillis(200));
        widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals(R.drawable.btn_switch_off1, imageRes(widget.findViewById(R.id.btn_switch)));
        widget.findViewById(R.id.btn_switch).performClick();
        // While boost is off, the same switch starts the service with the widget's own start
        // action instead.
        assertEquals(VbWidget.ACTION_START, shadowOf(app).getNextStartedService().getAction());
    }
}
