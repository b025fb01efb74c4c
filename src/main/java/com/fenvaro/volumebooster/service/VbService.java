/*
 * Runs as a foreground service that owns the loudness boost. It creates the effect objects, keeps
 * the gain level in shared preferences, and mirrors the on/off state and level to the
 * notification, the home-screen widget and broadcast listeners. Commands arrive three ways: start
 * intents in onStartCommand, broadcasts handled by eventReceiver, and direct calls on the static
 * instance from UI code. Session changes from PlaybackMonitor are debounced through the
 * main-thread handler before the loudness effect is rebound. onCreate must build loudnessEffect,
 * notifier and handler before the first setLoudnessEnabled call, because that method uses all
 * three; onDestroy tears them down and clears the instance.
 */
package com.fenvaro.volumebooster.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fenvaro.eqlibrary.receiver.DataReceiverRegistrar;
import com.fenvaro.volumebooster.notification.NotificationHelper;
import com.fenvaro.volumebooster.widget.VbWidget;

import app.common.EffectManager;
import app.common.status.BoostStatus;
import app.equalizer.LoudnessController;
import app.equalizer.PlaybackMonitor;
import app.equalizer.util.Prefs;

import java.lang.ref.WeakReference;

import net.fenvaro.android.xmlparser.SharedPrefsUtils;

import volume.booster.sound.enhance.R;

public class VbService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running; callers such as MusicView check for that before use.
     */
    private static VbService instance;
    private ServiceHandler handler;
    private PlaybackMonitor playbackMonitor;
    private DataReceiverRegistrar eqReceiver;
    private EffectManager effect;
    private LoudnessController loudnessEffect;
    /**
     * Boost level in user units; the effect's gain is always level * 100, so the stored default of
     * 20 becomes a target gain of 2000.
     */
    private int level;
    private MediaPlayer tonePlayer;
    private NotificationHelper notifier;
    /**
     * Latest audio session id reported by PlaybackMonitor; it stays 0 until the first report
     * arrives.
     */
    private int sessionId = 0;

    /**
     * Posted with a 200 ms delay from onSessionUpdated, which removes any earlier post first, so a
     * burst of session changes ends in a single updateSession call carrying the last id.
     */
    private Runnable updateSessionTask = new Runnable() {
        @Override
        public void run() {
            if (loudnessEffect != null) {
                loudnessEffect.updateSession(sessionId, isLoudnessEnabled());
            }
        }
    };


    public static VbService getInstance() {
        return instance;
    }

    public int getLevel() {
        return this.level;
    }

    // Briefly plays a muted tone when nothing else is playing
    private void playSilentTone() {
        (new Thread(new Runnable() {
            // AudioManager is queried and the MediaPlayer created on this worker thread, but the
            // release is posted to handler, which runs on the main looper.
            public void run() {
                try {
                    AudioManager audioManager = (AudioManager)VbService.this.getSystemService(Context.AUDIO_SERVICE);
                    // The muted tone plays only when no music is active, or when the audio manager
                    // is unavailable.
                    if (audioManager == null || !audioManager.isMusicActive()) {
                        VbService.this.tonePlayer = MediaPlayer.create(VbService.this, R.raw.tone);
                        VbService.this.tonePlayer.setVolume(0.0F, 0.0F);
                        VbService.this.tonePlayer.start();
                        if (VbService.this.handler != null) {
                            // The player is released 200 ms later; if the service is destroyed
                            // first, onDestroy drops this post and releases tonePlayer itself.
                            VbService.this.handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (VbService.this.tonePlayer != null) {
                                        VbService.this.tonePlayer.release();
                                        VbService.this.tonePlayer = null;
                                    }
                                }
                            }, 200L);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        })).start();
    }

    /**
     * Must run after playbackMonitor is built, because its data receiver is registered here;
     * onDestroy unregisters both receivers in the same pairing.
     */
    private void registerEvents() {
        this.eqReceiver = new DataReceiverRegistrar();
        this.eqReceiver.register(this, this.playbackMonitor.getDataReceiver());
        IntentFilter notifyFilter = new IntentFilter();
        notifyFilter.addAction("volume.booster.sound.enhance.notify_close_action");
        notifyFilter.addAction("volume.booster.sound.enhance.notify_switch_action");
        notifyFilter.addAction("volume.booster.sound.enhance.notify_level_action");
        // The notification's own actions are taken only from senders holding this app's
        // signature permission; the family broadcasts below come from other apps.
        registerReceiver(eventReceiver, notifyFilter, NotificationHelper.PERMISSION_NOTIFY, null);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kuxun.equalizer.or.musicplayer.close.vb.service");
        filter.addAction("ask.com.kuxun.equalizer.vb.status");
        filter.addAction("com.kuxun.equalizer.or.musicplayer.restart.vb.service");
        filter.addAction("fenvaro.equalizer.service.stop");
        filter.addAction("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE");
        registerReceiver(eventReceiver, filter);
    }
    /**
     * Single receiver for both filters, dispatching on the action string; handlers that change the
     * boost go through setLoudnessEnabled or setVolumeLevel, so notification, widget and listeners
     * stay in step.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if ("fenvaro.equalizer.service.stop".equals(action)) {
                String packageName = intent.getStringExtra("packageName");
                // A null packageName extra also counts as "different", so a stop broadcast without
                // the extra stops the service, while one naming this app's own package is ignored.
                if (!TextUtils.equals(packageName, ctx.getPackageName())) {
                    VbService.this.stopSelf();
                    // After stopping, the exit action tells this app's UI to close as well.
                    VbService.this.sendBroadcast(new Intent("volume.booster.sound.enhance.main_exit_action"));
                }
            } else if ("volume.booster.sound.enhance.notify_close_action".equals(action)) {
                VbService.this.stopSelf();
                VbService.this.sendBroadcast(new Intent("volume.booster.sound.enhance.main_exit_action"));
            } else if ("volume.booster.sound.enhance.notify_switch_action".equals(action)) {
                VbService.this.setLoudnessEnabled(!VbService.this.isLoudnessEnabled());
            } else if ("volume.booster.sound.enhance.notify_level_action".equals(action)) {
                if (VbService.this.isLoudnessEnabled()) {
                    // Defaults to 30 when the extra is missing; the level request is ignored
                    // entirely while the boost is off.
                    int level = intent.getIntExtra("level", 30);
                    VbService.this.setVolumeLevel(level);
                }
            } else if ("com.kuxun.equalizer.or.musicplayer.close.vb.service".equals(action)) {
                boolean eqEnable = intent.getBooleanExtra("switchEq", false);
                Log.d("xxx", "CLOSE_VB_APP: " + eqEnable);
                // The flag is set only when the sender reports switchEq true and the boost was on,
                // so the later restart action re-enables only a boost that this request turned
                // off.
                if (eqEnable && VbService.this.isLoudnessEnabled()) {
                    pausedByOther = true;
                }
                // The boost is switched off whatever switchEq says.
                VbService.this.setLoudnessEnabled(false);
            } else if ("ask.com.kuxun.equalizer.vb.status".equals(action)) {
                if (VbService.this.isLoudnessEnabled()) {
                    BoostStatus.sendState(ctx,true);
                } else {
                    BoostStatus.sendState(ctx,false);
                }
            } else if ("com.kuxun.equalizer.or.musicplayer.restart.vb.service".equals(action)) {
                Log.d("xxx", "RESTART_VB_APP: "+pausedByOther);
                if(pausedByOther){
                    // Cleared before re-enabling, so a second restart broadcast does nothing.
                    VbService.this.pausedByOther = false;
                    VbService.this.setLoudnessEnabled(true);
                }
            } else if ("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE".equals(action)) {
                String packageName = intent.getStringExtra("packageName");
                if (!TextUtils.equals(packageName, ctx.getPackageName())) {
                    Log.d("xxx", "onReceive: other release");
                    // Re-applies the current state: true re-initializes the effect on its current
                    // session and false keeps it off; either way the state is broadcast again.
                    VbService.this.setLoudnessEnabled(VbService.this.isLoudnessEnabled());
                }
            }
        }
    };
    private boolean pausedByOther = false;

    /**
     * Called once, from the delayed start-up task in onCreate.
     */
    private void broadcastSongInfo() {
        Intent intent = new Intent("volume.booster.sound.enhance.COMPARE_SONGINFO");
        intent.putExtra("song", this.getSong());
        intent.putExtra("artist", this.getArtist());
        this.sendBroadcast(intent);
    }

    public String getArtist() {
        // Returns the literal "unknow" until the monitor exists; getSong below does the same.
        return this.playbackMonitor != null ? this.playbackMonitor.getArtist() : "unknow";
    }

    public String getSong() {
        return this.playbackMonitor != null ? this.playbackMonitor.getSongName() : "unknow";
    }

    public IBinder onBind(Intent intent) {

        // The returned binder has no methods of its own.
        return new Binder();
    }

    public void onCreate() {
        super.onCreate();
        Log.d("xxx", "service onCreate: ");
        // Sent before this instance's receiver is registered, telling other components listening
        // for the close action to turn their boost off.
        sendBroadcast(new Intent("com.kuxun.equalizer.or.musicplayer.close.vb.service"));
        BoostStatus.onServiceCreated(this);
        instance = this;
        notifier = new NotificationHelper(this);
        // Goes to the foreground before any effect setup.
        notifier.showForeground();
        // The saved level, or 20 when nothing is stored.
        this.level = (Integer) SharedPrefsUtils.get(this, Prefs.Keys.getInstance(this).getLevelKey(), 20);
        this.effect = new EffectManager();
        this.effect.start();
        this.loudnessEffect = new LoudnessController();
        // Created before playSilentTone, the session listener and refreshWidget, which all post to
        // it.
        this.handler = new ServiceHandler(this);
        this.playSilentTone();
        this.playbackMonitor = new PlaybackMonitor(this, null);
        this.playbackMonitor.setSessionListener(new PlaybackMonitor.SessionListener() {
            public void onSessionUpdated(int sessionId) {
                VbService.this.sessionId = sessionId;
                if (handler != null) {
                    handler.removeCallbacks(updateSessionTask);
                    handler.postDelayed(updateSessionTask, 200L);
                }
            }
        });
        this.playbackMonitor.setPlayingListener(new PlaybackMonitor.PlayingListener() {
            public void onPlayingChanged(boolean playing) {
            }
        });
        // After 500 ms the monitor is resumed and the song info broadcast; if the boost is on, it
        // is enabled again so initialize picks up the effect's session id as it stands by then.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                if (VbService.this.playbackMonitor != null) {
                    VbService.this.playbackMonitor.resume();
                }

                VbService.this.broadcastSongInfo();
                if (VbService.this.isLoudnessEnabled()) {
                    VbService.this.setLoudnessEnabled(true);
                }

            }
        }, 500L);
        this.registerEvents();
        // The boost is always switched on at creation, before the delayed task runs, so that
        // task's check normally passes.
        this.setLoudnessEnabled(true);
        this.syncNotifier();
        this.refreshWidget();
    }

    public void onDestroy() {
        Log.d("xxx", "service onDestroy: ");
        super.onDestroy();
        try {
            this.unregisterReceiver(this.eventReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.eqReceiver != null && this.playbackMonitor != null) {
                this.eqReceiver.unregister(this, this.playbackMonitor.getDataReceiver());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.playbackMonitor != null) {
            this.playbackMonitor.release();
        }

        if (this.handler != null) {
            // Drops pending session updates, the tone release and widget refreshes; this is why
            // tonePlayer is released directly just below.
            this.handler.removeCallbacksAndMessages(null);
        }

        if (this.tonePlayer != null) {
            this.tonePlayer.release();
            this.tonePlayer = null;
        }

        if (this.loudnessEffect != null) {
            this.loudnessEffect.release();
        }

        if (this.effect != null) {
            this.effect.stop();
        }

        BoostStatus.onServiceDestroyed(this);
        if (this.notifier != null) {
            // The switch is shown as off before the foreground notification is hidden.
            this.notifier.updateSwitch(false);
            this.notifier.hideForeground();
        }

        instance = null;
        // Updated directly instead of via refreshWidget, because the handler's queue was cleared
        // above and instance is already null.
        VbWidget.getInstance().update(this);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the sticky service; there is no action to
        // handle, and START_STICKY is returned on every path.
        if (intent == null) {
            return START_STICKY;
        } else {
            String action = intent.getAction();
            Log.d("xxx", "onStartCommand: "+ action);
            if ("volume.booster.sound.enhance.WIDGET_START_SERVICE".equals(action)) {
                this.setLoudnessEnabled(true);
            } else if ("volume.booster.sound.enhance.notify_switch_action".equals(action)) {
                this.setLoudnessEnabled(!this.isLoudnessEnabled());
            }

            return START_STICKY;
        }
    }

    public boolean isLoudnessEnabled() {
        // Reports false whenever the loudness controller has not been created.
        return this.loudnessEffect != null ? this.loudnessEffect.isEnabled() : false;
    }

    /**
     * Has no effect while the boost is off; for example, level 35 gives a target gain of 3500 only
     * when enabled.
     */
    public void applyGain(int level) {
        if (this.isLoudnessEnabled() && this.loudnessEffect != null) {
            this.loudnessEffect.setTargetGain(level * 100);
        }

    }

    /**
     * The requested value is broadcast through BoostStatus before the effect changes, while the
     * notification, widget and main_switch broadcast use the state read back afterwards. Enabling
     * re-initializes the effect with the stored level times 100 on the effect's own current
     * session id.
     */
    public boolean setLoudnessEnabled(boolean enabled) {
        Log.d("xxx", "setLoudnessEnable: "+ enabled);
        BoostStatus.sendState(this,enabled);
        if (this.loudnessEffect != null) {
            if (enabled) {
                this.loudnessEffect.initialize(true, this.level * 100, this.loudnessEffect.getSessionId());
            } else {
                this.loudnessEffect.setEnabled(false);
            }
        }

        boolean isEnable = this.isLoudnessEnabled();
        this.notifier.updateSwitch(isEnable);
        this.refreshWidget();

        this.sendBroadcast((new Intent("volume.booster.sound.enhance.main_switch_action")).putExtra("isOpen", isEnable));
        return isEnable;
    }

    /**
     * The level is saved and shown even while the boost is off, and applyGain then does nothing; a
     * later enable uses the stored level through initialize.
     */
    public void setVolumeLevel(int level) {
        this.level = level;
        SharedPrefsUtils.put(this, Prefs.Keys.getInstance(this).getLevelKey(), level);
        this.notifier.updateLevel(level);
        this.refreshWidget();
        this.applyGain(level);
    }

    public void syncNotifier() {
        this.notifier.updateSwitch(this.isLoudnessEnabled());
        this.notifier.updateLevel(this.level);
    }

    /**
     * The widget update runs 100 ms later on the main looper, and is skipped entirely if the
     * handler does not exist yet.
     */
    public void refreshWidget() {
        if (this.handler != null) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    VbWidget.getInstance().update(VbService.this);
                }
            }, 100L);
        }

    }

    /**
     * Bound to the main looper, so posted tasks run on the UI thread; it holds the service through
     * a weak reference.
     */
    private static class ServiceHandler extends Handler {
        private WeakReference<VbService> serviceRef;

        public ServiceHandler(VbService service) {
            super(Looper.getMainLooper());
            this.serviceRef = new WeakReference<>(service);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VbService service = this.serviceRef.get();
        }
    }
}
