/*
 * Subscribes one receiver to the song info, playing state and reset actions that ActionNames
 * builds for this package. The same context and receiver must be passed to unregister as to
 * register.
 */
package com.fenvaro.eqlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import app.util.ActionNames;

/**
 * Registers a screen's receiver for the song info, playing state and reset actions.
 */
public class PlayerReceiverHelper {

    public void register(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionNames.Companion.songInfoAction(context));
        filter.addAction(ActionNames.Companion.playingAction(context));
        filter.addAction(ActionNames.Companion.resetAction(context));
        context.registerReceiver(receiver, filter);
    }

    public void unregister(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
