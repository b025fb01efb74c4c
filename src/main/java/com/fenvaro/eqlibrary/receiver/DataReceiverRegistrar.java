/*
 * Sets up the status pipeline. The caller's receiver gets the in-app status action, and a private
 * MusicReceiver listens to the players' broadcasts and re-sends them as that same status action.
 * register and unregister must be paired on the same context, and unregister removes both
 * receivers.
 */
package com.fenvaro.eqlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import app.util.ActionNames;

/**
 * Registers a data receiver for the in-app status action and the equalizer status request, plus
 * a MusicReceiver of its own that feeds that status action from the players' broadcasts.
 */
public class DataReceiverRegistrar {
    private MusicReceiver musicReceiver;

    public void register(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionNames.Companion.statusAction(context));
        filter.addAction("ask.com.kuxun.equalizer.eq.status");
        context.registerReceiver(receiver, filter);

        // A new MusicReceiver is made on each call; its session map is static, so stored ids
        // survive re-registration.
        musicReceiver = new MusicReceiver();
        IntentFilter musicFilter = new IntentFilter();
        for (String action : MusicReceiver.ACTIONS) {
            musicFilter.addAction(action);
        }
        context.registerReceiver(musicReceiver, musicFilter);
    }

    public void unregister(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
        // Cleared afterwards so that a repeated call does not unregister the music receiver twice.
        if (musicReceiver != null) {
            context.unregisterReceiver(musicReceiver);
            musicReceiver = null;
        }
    }
}
