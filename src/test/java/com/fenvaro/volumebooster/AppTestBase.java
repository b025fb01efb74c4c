/*
 * Gives subclasses one Application plus the activity and service controllers that start() fills
 * in. fragment() and screen() work only after start(), since they go through the activity's
 * fragment container. start() checks that creating MainActivity asked for VbService and builds the
 * service from that very intent. It then idles a second of looper time so the first work both
 * posted has run. tearDown destroys whichever of the two was created.
 */
package com.fenvaro.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenvaro.volumebooster.activity.MainActivity;
import com.fenvaro.volumebooster.fragment.MainFragment;
import com.fenvaro.volumebooster.service.VbService;

import java.time.Duration;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import volume.booster.sound.enhance.R;

/**
 * Starts the app as the launcher does, MainActivity and then the VbService it asks for, and
 * destroys both after each test (the service's playback monitor runs a polling thread).
 */
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> activityController;
    protected ServiceController<VbService> serviceController;

    protected VbService start() {
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the service intent sent by the activity's setup, so the service starts with the
        // same intent and extras the app uses.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VbService.class.getName(), started.getComponent().getClassName());
        // Created and given one start command, with flags 0 and start id 1.
        serviceController = Robolectric.buildService(VbService.class, started).create().startCommand(0, 1);
        idle(Duration.ofSeconds(1));
        return serviceController.get();
    }

    @After
    public void tearDown() {
        // Checked through the service's static instance rather than the controller, so destroy
        // runs only while VbService reports an instance.
        if (VbService.getInstance() != null) {
            serviceController.destroy();
        }
        if (activityController != null) {
            activityController.destroy();
        }
    }

    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected MainFragment fragment() {
        return (MainFragment) activityController.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected <T extends View> T screen(int id) {
        return fragment().getView().findViewById(id);
    }
}
