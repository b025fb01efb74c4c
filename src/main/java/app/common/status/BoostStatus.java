/*
 * Sends the boost state, and the service's start and end, as implicit broadcasts with no target
 * package, so any app registered for these actions receives them. The start and end messages carry
 * this app's package name so that a receiver can skip the ones it sent itself. The on/off flag
 * travels in the "isOpen" extra.
 */
package app.common.status;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts the booster's state to the other apps that share these actions.
 */
public class BoostStatus {

    /**
     * Answers "ask.com.kuxun.equalizer.vb.status".
     */
    public static void sendState(Context context, boolean on) {
        context.sendBroadcast(new Intent("com.kuxun.equalizer.vb.status").putExtra("isOpen", on));
    }

    /**
     * Asks other apps' services to stop; each ignores its own package name.
     */
    public static void onServiceCreated(Context context) {
        context.sendBroadcast(new Intent("fenvaro.equalizer.service.stop")
                .putExtra("packageName", context.getPackageName()));
    }

    /**
     * Lets other apps' services re-apply their effect once this one has released its own.
     */
    public static void onServiceDestroyed(Context context) {
        context.sendBroadcast(new Intent("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE")
                .putExtra("packageName", context.getPackageName()));
    }
}
