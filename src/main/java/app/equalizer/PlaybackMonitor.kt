/*
 * Watches music playback for the equalizer through two inputs: a background loop that polls
 * AudioManager.isMusicActive every 600 ms, and broadcast receivers that take MusicInfo parcelables
 * from players. Status broadcasts become what-0 messages on the main looper. There handleSongInfo
 * updates the song and artist, rebroadcasts them inside the app package and records the package in
 * TrackStore. For packages that report sessions late, it also posts a what-1 message 600 ms later
 * that forwards the session id. Song info expires 1600 ms after the last message, and the reset
 * posted 200 ms after playback starts clears it only when it has expired. resume starts polling,
 * and release stops it and drops queued work.
 */
package app.equalizer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.TextView
import app.log.Logger
import app.util.ActionNames
import app.util.DeviceSupport
import app.util.Equalizer
import com.fenvaro.eqlibrary.receiver.MusicInfo
import com.fenvaro.eqlibrary.receiver.MusicReceiver

/**
 * When stopListener is non-null, session ids go to its onSessionStop, status requests go to its
 * onTrackCleared after Equalizer.instance.reset(), and stopped playback goes to its onStop;
 * PlaybackListener and SessionListener then receive none of these events.
 */
class PlaybackMonitor(context: Context?, stopListener: StopListener?) {

    interface PlayingListener {
        fun onPlayingChanged(isPlaying: Boolean)
    }

    interface SessionListener {
        fun onSessionUpdated(sessionId: Int)
    }

    interface PlaybackListener {
        fun onSessionChanged(sessionId: Int)
        fun onTrackCleared()

        fun onStatusRequested()
    }

    interface StopListener {
        fun onTrackCleared()
        fun onSessionStop(sessionId: Int)
        fun onStop()
    }

    private var context: Context? = context
    /**
     * Null when context is null; polling then does nothing and the what-1 check treats music as
     * inactive.
     */
    private var audioManager: AudioManager? = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    private val checkLoop = Runnable {
        // Polls the playback state until release() stops the loop
        while (running) {
            updatePlaybackState()
            try {
                Thread.sleep(600L)
            } catch (e: InterruptedException) { }
        }
    }
    /**
     * Created but not started; polling begins only when resume() starts a thread.
     */
    private var checkThread = Thread(checkLoop, "checkThread")

    private val mainHandler = Handler(Looper.getMainLooper())
    private val sessionRunnable = Runnable { stopListener?.onTrackCleared() }
    private var currentPackage: String? = ""
    private var dataReceived = false
    private var isPlaying = false

    init {
        // Seeds isPlaying off the main thread so that the poll loop fires listeners only when the
        // state differs from this first reading.
        Thread { isPlaying = audioManager?.isMusicActive ?: false }.start()
    }

    private var activeStopListener: StopListener? = stopListener
    private var playbackListener: PlaybackListener? = null
    private var playingListener: PlayingListener? = null
    private var running = true
    private var sessionListener: SessionListener? = null
    private var songName = "unknow"
    private var artistName = "unknow"
    /**
     * tmpName, tmpArtist and tmpAlbum hold the last values from one listed player package;
     * handleSongInfo compares against them before it shows that player's title.
     */
    private var tmpName = "unknow"
    private var tmpArtist = "unknow"
    private var tmpAlbum = ""
    private val handler = Handler(Looper.getMainLooper())
    private val checkRunnable = Runnable { resetSongInfo(context) }
    /**
     * True until song info arrives, and true again 1600 ms after the last message; resetSongInfo
     * clears the track only while it is true.
     */
    private var infoExpired = true
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val timeoutRunnable = Runnable { onTimeout() }

    private val messageHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // what 0 carries song info from dataReceiver; what 1 is the delayed session check
            // posted by handleSongInfo.
            when (msg.what) {
                0 -> handleSongInfo(msg)
                1 -> {
                    val info = msg.data.getParcelable<MusicInfo>("music_info")
                    if (info != null) {
                        val sessionId = info.sessionId()
                        val audioManager = this@PlaybackMonitor.audioManager
                        val isMusicActive = audioManager != null && audioManager.isMusicActive

                        Logger.info("isMusicActive=$isMusicActive" + "_sessionId=" + sessionId)
                        // While music is active, a session id of 0 is not forwarded, and nothing
                        // reposts the message.
                        if (isMusicActive && sessionId == 0) {
                            return
                        }
                        if (stopListener == null) {
                            if (this@PlaybackMonitor.playbackListener != null) {
                                this@PlaybackMonitor.playbackListener!!.onSessionChanged(info.sessionId())
                            }
                            if (this@PlaybackMonitor.sessionListener != null) {
                                this@PlaybackMonitor.sessionListener!!.onSessionUpdated(info.sessionId())
                            }
                            return
                        } else {
                            stopListener.onSessionStop(info.sessionId())
                            return
                        }
                    }
                }
            }
        }
    }

    private val musicReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                try {
                    val action = intent.action
                    // The status action forwards the session taken from the extra; the fixed
                    // status string instead triggers a status request, and any other action is
                    // ignored.
                    if (ActionNames.statusAction(context) != action) {
                        if ("ask.com.kuxun.equalizer.eq.status" != action) {
                            return
                        }
                        if (stopListener == null) {
                            this@PlaybackMonitor.playbackListener?.onStatusRequested()
                            return
                        }
                        Equalizer.instance.reset()
                        stopListener.onTrackCleared()
                        return
                    }
                    var musicInfo: MusicInfo? = null
                    try {
                        musicInfo = intent.getParcelableExtra("music")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (musicInfo == null) {
                        return
                    }
                    val pkgName = musicInfo.packageName()
                    // For one brand on API 28 and above, when one of two listed player packages
                    // reports playing and track names are supported,
                    // PlaybackListener.onTrackCleared runs before the session is forwarded.
                    if (DeviceSupport.getInstance().isTrackNameSupported() &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                        "samsung" == Build.BRAND &&
                        ("com.samsung.android.app.music.chn" == pkgName ||
                                "com.google.android.music" == pkgName) && musicInfo.playing() == true
                    ) {
                        this@PlaybackMonitor.playbackListener?.onTrackCleared()
                    }
                    if (stopListener == null) {
                        this@PlaybackMonitor.playbackListener?.onSessionChanged(musicInfo.sessionId())
                        this@PlaybackMonitor.sessionListener?.onSessionUpdated(musicInfo.sessionId())
                        return
                    }
                    stopListener.onSessionStop(musicInfo.sessionId())
                } catch (e: ClassCastException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private val dataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                try {
                    val action = intent.action
                    // Unlike musicReceiver, a status action here only queues song info and does
                    // not forward a session; the action is then also compared with the fixed
                    // status string.
                    if (ActionNames.statusAction(context) == action) {
                        this@PlaybackMonitor.dataReceived = true
                        // The library's class loader lets getParcelableExtra unmarshal MusicInfo;
                        // a failure leaves musicInfo null and the message is still sent, which
                        // handleSongInfo treats as no music.
                        intent.setExtrasClassLoader(MusicInfo::class.java.classLoader)
                        var musicInfo: MusicInfo? = null
                        try {
                            musicInfo = intent.getParcelableExtra("music")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The song info is handled on the main thread after a short delay
                        val message = Message.obtain()
                        val bundle = Bundle()
                        bundle.putParcelable("music_info", musicInfo)
                        message.data = bundle
                        message.what = 0
                        this@PlaybackMonitor.messageHandler.sendMessageDelayed(message, 100L)
                    }
                    if ("ask.com.kuxun.equalizer.eq.status" != action) {
                        return
                    }
                    if (stopListener == null) {
                        this@PlaybackMonitor.playbackListener?.onStatusRequested()
                        return
                    }
                    Equalizer.instance.reset()
                    stopListener.onTrackCleared()
                } catch (e: ClassCastException) {
                    Log.e("TAGF", "dataReceiver ClassCastException !")
                    e.printStackTrace()
                } catch (e: Exception) {
                    Log.e("TAGF", "dataReceiver Exception !")
                    e.printStackTrace()
                }
            }
        }
    }

    fun getDataReceiver(): BroadcastReceiver? {
        return this.dataReceiver
    }

    fun getArtist(): String? {
        return this.artistName
    }

    fun getSongName(): String? {
        return this.songName
    }

    /**
     * running must be true before start, or the loop exits at its first check. A thread can run
     * only once, so a new one starts unless the last one is still polling.
     */
    fun resume() {
        // isInterrupted is false for a thread that has not started, and interrupting it then has
        // no effect; a sleeping live thread wakes, catches the exception and keeps polling because
        // running is true.
        if (!this.checkThread.isInterrupted) {
            this.checkThread.interrupt()
        }
        this.running = true
        if (!this.checkThread.isAlive) {
            this.checkThread = Thread(checkLoop, "checkThread")
            this.checkThread.start()
        }
    }

    fun setPlayingListener(listener: PlayingListener?) {
        playingListener = listener
    }

    fun setSessionListener(listener: SessionListener?) {
        sessionListener = listener
    }

    /**
     * Clearing running ends the poll loop and the interrupt wakes it from its 600 ms sleep.
     * Pending reset and timeout callbacks and queued song info messages are then dropped and the
     * stored track is cleared.
     */
    fun release() {
        this.mainHandler.removeCallbacks(this.sessionRunnable)
        this.running = false
        if (!this.checkThread.isInterrupted) {
            this.checkThread.interrupt()
        }
        this.handler.removeCallbacks(this.checkRunnable)
        this.timeoutHandler.removeCallbacks(this.timeoutRunnable)
        this.messageHandler.removeCallbacksAndMessages(null)
        // An empty string clears the package that handleSongInfo recorded.
        TrackStore.getInstance().update("")
    }

    /**
     * Runs 200 ms after playback starts. If song info arrived in that window, handleSongInfo has
     * removed this callback and set infoExpired false, so nothing is cleared. Otherwise the names
     * fall back to "unknow", the stored package is cleared and a reset broadcast goes to the app's
     * own package.
     */
    private fun resetSongInfo(context: Context?) {
        if (this.infoExpired) {
            this.songName = "unknow"
            this.artistName = "unknow"
            TrackStore.getInstance().update("")
            if (context != null) {
                try {
                    context.sendBroadcast(Intent(ActionNames.resetAction(context)).setPackage(context.packageName))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Called 1600 ms after the last song info message; cancelling a pending reset here means only
     * a later playback start schedules one.
     */
    private fun onTimeout() {
        this.infoExpired = true
        this.handler.removeCallbacks(this.checkRunnable)
    }

    /**
     * Runs on the poll thread, so listeners and the broadcast fire off the main thread. It acts
     * only when the reading differs from isPlaying. A stop goes to the stop listener's onStop, or
     * else to PlaybackListener.onTrackCleared; a start schedules the 200 ms reset; either change
     * broadcasts isPlaying. A failed read counts as not playing.
     */
    private fun updatePlaybackState() {
        if (this.audioManager != null) {
            var isActive = false
            try {
                isActive = this.audioManager!!.isMusicActive
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (isActive != this.isPlaying) {
                Logger.warn("b=$isActive")
                if (!isActive) {
                    if (activeStopListener != null) {
                        activeStopListener!!.onStop()
                    } else if (this.playbackListener != null) {
                        this.playbackListener!!.onTrackCleared()
                    }
                }
                this.isPlaying = isActive
                if (this.playingListener != null) {
                    this.playingListener!!.onPlayingChanged(this.isPlaying)
                }
                if (this.isPlaying) {
                    this.handler.postDelayed(this.checkRunnable, 200L)
                }
                try {
                    if (context != null) {
                        context!!.sendBroadcast(Intent(ActionNames.playingAction(context!!)).setPackage(context!!.packageName).putExtra("isPlaying", this.isPlaying))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun handleSongInfo(msg: Message) {
        val musicInfo = msg.data.getParcelable<MusicInfo>("music_info")
        var allowUpdate = true
        if (musicInfo != null) {
            this.currentPackage = musicInfo.packageName()
            // For this package, title, album and artist go to the tmp fields, and a message that
            // says not playing ends here, before the names, broadcast and timeout change.
            if ("com.samsung.android.app.music.chn" == this.currentPackage) {
                if (musicInfo.title() != null) {
                    this.tmpName = musicInfo.title()
                    Log.v("TAGF", "tmpName value = $tmpName")
                    if (musicInfo.album() != null) {
                        this.tmpAlbum = musicInfo.album()
                    }
                }
                if (musicInfo.artist() != null) {
                    this.tmpArtist = musicInfo.artist()
                }
                if (musicInfo.playing() != null && musicInfo.playing() != true) {
                    return
                }
            }
        }
        // A session id of 0 from a package that reports its session late blocks the name update
        // and the broadcast, but the timeout restart and the delayed session check below still
        // run.
        if (musicInfo != null && musicInfo.sessionId() == 0 && MusicReceiver.needsDelayedSession(
                this.currentPackage
            )
        ) {
            allowUpdate = false
        }
        if (musicInfo != null && allowUpdate) {
            if (musicInfo.title() != null) {
                this.songName = musicInfo.title()
            }
            if (musicInfo.artist() != null) {
                this.artistName = musicInfo.artist()
            }
            handler.removeCallbacks(this.checkRunnable)
        }
        // For this package, the shown title is the stored tmpName only when the artist matches
        // tmpArtist and tmpAlbum contains the message's album. For example, tmpAlbum "Live Vol 2"
        // and album "Live" match, while a null album gives "unknow".
        if ("com.samsung.android.app.music.chn" == this.currentPackage) {
            if (this.artistName == this.tmpArtist && musicInfo?.album()?.let { this.tmpAlbum.contains(it) } == true) {
                this.songName = this.tmpName
            } else {
                this.songName = "unknow"
            }
        }
        // For this package, inactive playback returns before the broadcast and before the timeout
        // is restarted.
        if ("com.musixmatch.android.lyrify" == this.currentPackage) {
            Log.e("TAGF", "_______________________" + (this.audioManager == null || !this.audioManager!!.isMusicActive))
            if (this.audioManager == null || !this.audioManager!!.isMusicActive) {
                return
            }
        }
        // These extras are what readSongInfo reads on the receiving side.
        if (context != null && allowUpdate) {
            val intent = Intent(ActionNames.songInfoAction(context!!))
            intent.setPackage(context!!.packageName)
            intent.putExtra("isMusicNull", musicInfo == null)
            intent.putExtra("name", this.songName)
            intent.putExtra("artist", this.artistName)
            intent.putExtra("isStatePlayer", musicInfo?.playing())
            intent.putExtra("currentPackageName", this.currentPackage)
            try {
                if (context != null) {
                    context!!.sendBroadcast(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.v("TAGF", "send song info ---> " + this.songName + "_" + this.artistName)
            val reportedPackage = this.currentPackage
            if (reportedPackage != null) {
                // An empty package string keeps the value TrackStore already holds.
                TrackStore.getInstance().update(
                    orDefault(
                        reportedPackage,
                        TrackStore.getInstance().current()
                    )
                )
            }
        }
        // Each message pushes the expiry 1600 ms further out.
        this.infoExpired = false
        this.timeoutHandler.removeCallbacks(this.timeoutRunnable)
        this.timeoutHandler.postDelayed(this.timeoutRunnable, 1600L)
        // && binds tighter than ||, so a late-session package passes even while music is inactive.
        if (MusicReceiver.needsDelayedSession(this.currentPackage) || this.audioManager != null && this.audioManager!!.isMusicActive) {
            if (musicInfo != null) {
                val packageName = musicInfo.packageName()
                if (DeviceSupport.getInstance().isTrackNameSupported() &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    "samsung" == Build.BRAND &&
                    ("com.samsung.android.app.music.chn" == packageName ||
                            "com.google.android.music" == packageName) && musicInfo.playing() == true
                ) {
                    this.playbackListener?.onTrackCleared()
                }
                if (MusicReceiver.needsDelayedSession(packageName)) {
                    // Re-check the session once the player has reported it
                    val updateMessage = Message.obtain()
                    val data = Bundle()
                    data.putParcelable("music_info", musicInfo)
                    updateMessage.data = data
                    updateMessage.what = 1
                    this.messageHandler.sendMessageDelayed(updateMessage, 600L)
                }
            }
        }
    }

    /**
     * Helpers for the side that receives the song info broadcast.
     */
    companion object TrackInfoHelper {
        /**
         * Example: orDefault("", "x") returns "x" and orDefault("p", "x") returns "p".
         */
        fun orDefault(str: String, value: String): String {
            return if (str == "") value else str
        }

        fun resetViews(tvTitle: TextView?, tvArtist: TextView?) {
            tvTitle?.text = "unknow"
            tvArtist?.text = "unknow"
        }

        /**
         * Returns [package, "1" when music info was present, "1" when it reported playing], with
         * "0" as the defaults; no extras gives ["", "0", "0"]. A null name or artist keeps the
         * view's current text and writes "unknow" only into an empty view.
         */
        fun readSongInfo(intent: Intent, tvTitle: TextView?, tvArtist: TextView?): Array<String> {
            val state = arrayOf("", "0", "0")
            val extras = intent.extras
            if (extras != null) {
                state[0] = extras.getString("currentPackageName") ?: ""
                if (!extras.getBoolean("isMusicNull")) {
                    val name = extras.getString("name")
                    val artist = extras.getString("artist")
                    state[2] = if (extras.getBoolean("isStatePlayer", false)) "1" else "0"
                    if (tvTitle != null) {
                        if (name != null) {
                            tvTitle.text = name
                        } else if (tvTitle.text == null || tvTitle.text.toString().isEmpty()) {
                            tvTitle.text = "unknow"
                        }
                    }
                    if (tvArtist != null) {
                        if (artist != null) {
                            tvArtist.text = artist
                        } else if (tvArtist.text == null || tvArtist.text.toString().isEmpty()) {
                            tvArtist.text = "unknow"
                        }
                    }
                    state[1] = "1"
                }
            }
            return state
        }

        /**
         * Reads index 1, the music-present flag that readSongInfo sets whenever isMusicNull is
         * false; the playing flag is at index 2.
         */
        fun isStatePlaying(str: Array<String>): Boolean {
            return str[1] == "1"
        }
    }
}
